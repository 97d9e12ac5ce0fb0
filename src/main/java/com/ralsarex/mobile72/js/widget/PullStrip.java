package com.ralsarex.mobile72.js.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The part of a list's pull header that a pull uncovers. It is as tall as the pull has gone
 * (its "shown height", 0 when hidden), while its content keeps its own height and sits at the
 * strip's bottom, so the content slides in from above as the user pulls.
 */
final class PullStrip extends FrameLayout {

	/**
	 * Milliseconds for any settle, whatever the distance.
	 */
	private static final long SETTLE_MILLIS = 200;

	private final View content;
	private int shownHeight;
	private ValueAnimator settling;

	PullStrip(Context context, View content) {
		super(context);
		this.content = content;
		// With the content pinned to the bottom, a strip shorter than the content shows the
		// content's lower part.
		addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	View getContent() {
		return content;
	}

	int getShownHeight() {
		return shownHeight;
	}

	/** Shows this many pixels of the strip at once, stopping any settling on the way. */
	void setShownHeight(int height) {
		stopSettling();
		applyShownHeight(height);
	}

	/**
	 * Moves the shown height smoothly to {@code height}, then runs {@code whenDone} (if any)
	 * unless another change came first.
	 */
	void settleTo(int height, final Runnable whenDone) {
		stopSettling();
		// No animator for a zero move, so whenDone runs at once instead of after a 200 ms
		// animation.
		if (height == shownHeight) {
			if (whenDone != null) {
				whenDone.run();
			}
			return;
		}
		final ValueAnimator animator = ValueAnimator.ofInt(shownHeight, height);
		animator.setDuration(SETTLE_MILLIS);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyShownHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// cancel() is followed by onAnimationEnd, so this flag keeps whenDone from running
			// after a cancel.
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// A newer settle may already have replaced this one; only this animator's own slot
				// is cleared.
				if (settling == animator) {
					settling = null;
				}
				if (!cancelled && whenDone != null) {
					whenDone.run();
				}
			}
		});
		settling = animator;
		animator.start();
	}

	/** The full height of the content: how far a pull must go to uncover all of it. */
	int getContentHeight() {
		// Before the first layout, or after the content changed, the height is measured here. A
		// width of 0 is measured unconstrained, so wrapping text may come out shorter than once
		// laid out.
		if (content.getMeasuredHeight() == 0 || content.isLayoutRequested()) {
			int width = getWidth();
			content.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		return content.getMeasuredHeight();
	}

	private void stopSettling() {
		if (settling != null) {
			// Cleared before cancel, so the cancelled animator's end callback finds settling is
			// not itself.
			ValueAnimator animator = settling;
			settling = null;
			animator.cancel();
		}
	}

	private void applyShownHeight(int height) {
		// Negative heights become 0. Layout is requested only on a real change.
		height = Math.max(0, height);
		if (height != shownHeight) {
			shownHeight = height;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content is measured at its own height; the strip itself is only as tall as shown.
		content.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
				LayoutParams.MATCH_PARENT), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The strip takes the shown height whatever the parent's spec asks. With 120 px of content
		// and 40 shown, the strip is 40 tall and shows the content's bottom 40 px.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), shownHeight);
	}

	@Override
	protected void onDetachedFromWindow() {
		// A settling that cannot finish on screen ends where it was going.
		if (settling != null) {
			// end() jumps to the target height and still runs whenDone, because the animation was
			// not cancelled.
			settling.end();
		}
		super.onDetachedFromWindow();
	}
}
