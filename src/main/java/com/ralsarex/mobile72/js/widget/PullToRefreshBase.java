package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;

/**
 * A list that refreshes when pulled down at its top.
 *
 * <p>The widget holds the refreshable view (from {@link #createRefreshableView}) inside a
 * FrameLayout, so the list's layout params are FrameLayout.LayoutParams. The pull header
 * ({@code R.layout.pull_to_refresh_header}: arrow, label, spinner) is the list's own first header
 * row, position 0, hidden while nothing happens: callers count positions from 1. Callers add
 * their own headers, footers and adapter through {@link #getRefreshableView()}.
 *
 * <p>Pulling down while the list shows its top uncovers the header with the "pull" label; past
 * the header's height the label says "release"; letting go there enters the refreshing state
 * (spinner, "refreshing") and then calls {@link OnRefreshListener#onRefresh()}. The caller ends
 * it with {@link #onRefreshComplete()}, which may also come from inside onRefresh().
 *
 * <p>Layout attributes ({@code R.styleable.PullToRefresh}): {@code adapterViewBackground},
 * {@code headerBackground}, {@code headerTextColor}, and {@code mode}, of which only
 * {@code pullDownFromTop} is built: without it the list does not refresh by pulling. The list's
 * own attributes (divider, cacheColorHint, ...) written on the widget's element reach the list.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Told when the user asks for a refresh. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * A bit flag, tested with &, so a mode value may carry other bits too.
	 */
	static final int MODE_PULL_DOWN_FROM_TOP = 0x1;

	/** How much less the header moves than the finger. */
	private static final float FRICTION = 2.0f;

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	private final T refreshableView;
	private final PullStrip header;
	private final TextView headerText;
	private final ImageView headerImage;
	private final View headerProgress;
	private final int touchSlop;

	private final boolean pullToRefreshEnabled;
	private int state = STATE_IDLE;
	private OnRefreshListener onRefreshListener;

	private boolean beingDragged;
	private float initialY;
	private float lastX;
	private float lastY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// Without the attribute, pulling down to refresh is on.
		int mode = a.getInteger(R.styleable.PullToRefresh_mode, MODE_PULL_DOWN_FROM_TOP);
		pullToRefreshEnabled = (mode & MODE_PULL_DOWN_FROM_TOP) != 0;

		refreshableView = createRefreshableView(context, attrs);
		// The attributes written on this widget's element also reached the list (for its divider,
		// cache colour and the like); these ones belong to the widget alone.
		refreshableView.setId(View.NO_ID);
		refreshableView.setVisibility(View.VISIBLE);
		refreshableView.setPadding(0, 0, 0, 0);
		refreshableView.setBackground(null);
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			refreshableView.setBackground(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}

		// Inflated against this layout for its layout params, but not attached; the strip below
		// takes it.
		View headerContent = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) headerContent.findViewById(R.id.pull_to_refresh_text);
		headerImage = (ImageView) headerContent.findViewById(R.id.pull_to_refresh_image);
		headerProgress = headerContent.findViewById(R.id.pull_to_refresh_progress);
		if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
			Drawable background = a.getDrawable(R.styleable.PullToRefresh_headerBackground);
			headerContent.setBackground(background);
		}
		if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
			ColorStateList color = a.getColorStateList(R.styleable.PullToRefresh_headerTextColor);
			if (color != null) {
				headerText.setTextColor(color);
			}
		}
		// The attributes are not read after this.
		a.recycle();

		header = new PullStrip(context, headerContent);
		// A list row needs AbsListView layout params.
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		// Done in the constructor, before any caller can set an adapter, which older ListViews
		// require for header views.
		addHeaderToRefreshableView(header);
		// The header starts at height 0 with the arrow and the "pull" label.
		showIdleHeader();

		FrameLayout refreshableViewHolder = new FrameLayout(context);
		refreshableViewHolder.addView(refreshableView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		addView(refreshableViewHolder, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Makes the list this widget wraps. {@code attrs} are the widget's own attributes from the
	 * layout (null when built in code).
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Puts the pull header into the list as its first row. A ListView takes it as a header view
	 * that cannot be selected or clicked.
	 */
	protected void addHeaderToRefreshableView(View headerView) {
		if (refreshableView instanceof ListView) {
			((ListView) refreshableView).addHeaderView(headerView, null, false);
		} else {
			// A subclass wrapping a view other than a ListView must override this.
			throw new IllegalStateException("no place for the pull header in " + refreshableView);
		}
	}

	/** Whether the list shows its top, so that a pull down would uncover the header. */
	protected boolean isReadyForPull() {
		if (!(refreshableView instanceof AbsListView)) {
			// A view that is not a list counts as at its top when not scrolled.
			return refreshableView.getScrollY() == 0;
		}
		AbsListView list = (AbsListView) refreshableView;
		// An empty list is at its top.
		if (list.getChildCount() == 0) {
			return true;
		}
		// The first row's top at or below the top padding means nothing is scrolled off above.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	/** The list inside this widget. */
	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * Sets the list's scroll listener. The widget has no scroll handling of its own (it looks at
	 * the list's position when a pull starts), so this is the list's only scroll listener, as if
	 * set on {@link #getRefreshableView()}.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		if (refreshableView instanceof AbsListView) {
			((AbsListView) refreshableView).setOnScrollListener(listener);
		}
	}

	/**
	 * Ends a refresh: hides the header and makes the list pullable again. Does nothing while no
	 * refresh runs, so it may follow any load.
	 */
	public final void onRefreshComplete() {
		// Guards against a complete with no refresh running, or a second complete for the same
		// refresh.
		if (state != STATE_REFRESHING) {
			return;
		}
		state = STATE_IDLE;
		showIdleHeader();
		header.settleTo(0, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// During a refresh all touches go to the list, and any drag is dropped.
		if (!pullToRefreshEnabled || state == STATE_REFRESHING) {
			beingDragged = false;
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			beingDragged = false;
			return false;
		}
		// Once dragging, every move is intercepted. The list gets a cancel, and the rest of the
		// gesture comes to onTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && beingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			initialY = lastY = event.getY();
			lastX = event.getX();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isReadyForPull()) {
				float y = event.getY();
				// lastY changes only on down and in pullTo, so before a drag dy is the distance
				// from the down point.
				float dy = y - lastY;
				float dx = Math.abs(event.getX() - lastX);
				// A downward drag, more down than sideways, takes the gesture from the list.
				if (dy > touchSlop && dy > dx) {
					startDrag(y);
				}
			}
			break;
		default:
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pullToRefreshEnabled || state == STATE_REFRESHING) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reaches here only when no child took the touch (nothing under the finger).
			if (isReadyForPull()) {
				initialY = lastY = event.getY();
				lastX = event.getX();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			// Same threshold as the intercept: more than the touch slop downward from the down
			// point.
			if (!beingDragged && isReadyForPull() && event.getY() - lastY > touchSlop) {
				startDrag(event.getY());
			}
			if (beingDragged) {
				pullTo(event.getY());
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				// A cancel never starts a refresh, even past the header's height.
				release(event.getActionMasked() == MotionEvent.ACTION_UP);
				return true;
			}
			return false;
		default:
			// Other actions, such as a second finger, are consumed only while dragging.
			return beingDragged;
		}
	}

	private void startDrag(float y) {
		beingDragged = true;
		// The drag starts from here, so the slop already travelled is not added to the header.
		initialY = lastY = y;
		ViewParent parent = getParent();
		if (parent != null) {
			// Keeps a pager or scroller around the widget from taking the rest of the pull.
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	private void pullTo(float y) {
		lastY = y;
		// The header stops at the widget's height or three header heights, whichever is more. With
		// a 60 px header in an 800 px widget, that is 800.
		int limit = Math.max(getHeight(), header.getContentHeight() * 3);
		// A finger 300 px below the start gives 150 px of header. A finger above the start gives
		// 0.
		int distance = Math.min(Math.round(Math.max(0, y - initialY) / FRICTION), limit);
		header.setShownHeight(distance);
		// Once the whole header is uncovered, letting go will refresh.
		if (distance >= header.getContentHeight()) {
			if (state != STATE_RELEASE_TO_REFRESH) {
				state = STATE_RELEASE_TO_REFRESH;
				headerText.setText(R.string.pull_to_refresh_release_label);
				// The arrow turns over in 150 ms and turns back below when the pull shrinks.
				headerImage.animate().rotation(180f).setDuration(150).start();
			}
		} else if (state != STATE_PULLING) {
			if (state == STATE_RELEASE_TO_REFRESH) {
				headerImage.animate().rotation(0f).setDuration(150).start();
			}
			state = STATE_PULLING;
			headerText.setText(R.string.pull_to_refresh_pull_label);
		}
	}

	private void release(boolean byUser) {
		if (byUser && state == STATE_RELEASE_TO_REFRESH) {
			// The refreshing state comes first: the listener may end it at once.
			state = STATE_REFRESHING;
			headerImage.animate().cancel();
			headerImage.setRotation(0f);
			headerImage.setVisibility(View.INVISIBLE);
			headerProgress.setVisibility(View.VISIBLE);
			headerText.setText(R.string.pull_to_refresh_refreshing_label);
			// Settling starts before onRefresh. A complete called from inside onRefresh then stops
			// it and settles to 0.
			header.settleTo(header.getContentHeight(), null);
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh();
			}
		} else {
			// Letting go short of the full height, or a cancel, slides the header away without
			// refreshing.
			state = STATE_IDLE;
			showIdleHeader();
			header.settleTo(0, null);
		}
	}

	private void showIdleHeader() {
		// The running arrow animation is stopped first; otherwise it would overwrite the reset
		// rotation.
		headerImage.animate().cancel();
		headerImage.setRotation(0f);
		headerImage.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
		headerText.setText(R.string.pull_to_refresh_pull_label);
	}
}
