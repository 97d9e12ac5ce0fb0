/*
 * Makes a TextView highlight the clickable span under a press with a gray background span, and
 * removes the highlight on any action other than down or move. This only happens when the text is
 * a SpannableString; any other text gets plain TextView handling. flag decides whether a press
 * that misses every link is still consumed.
 */
package com.ralsarex.mobile72.js.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 点击链接后文字背景会改变颜色的textview
 */
public class TextViewHasLink extends TextView {

	/**
	 * A single shared span instance: setting it again moves it, so only one link is highlighted at
	 * a time, and removeSpan with this same object clears it.
	 */
	private BackgroundColorSpan curBackgroundColorSpan = new BackgroundColorSpan(
			Color.GRAY);

	/**
	 * 为false时，未点在链接上的按下事件不消费，交给父控件处理
	 */
	private boolean flag = false;

	/**
	 * 按下时是否点在链接上
	 */
	public boolean hasLink = false;

	public TextViewHasLink(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	public void setClickFlag(boolean needClick) {
		flag = needClick;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.getText() instanceof SpannableString) {
			SpannableString spanText = (SpannableString) this.getText();
			Selection.removeSelection(spanText);
			boolean touch = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				super.onTouchEvent(event);
				// The lookup reads the selection the super call left, so a link is found only if
				// the text's movement handling selected the touched link.
				ClickableSpan[] link2 = spanText.getSpans(
						this.getSelectionStart(), this.getSelectionEnd(),
						ClickableSpan.class);
				if (link2.length != 0) {
					// 设置背景颜色
					BackgroundColorSpan backgroundColorSpan = curBackgroundColorSpan;
					spanText.setSpan(backgroundColorSpan,
							spanText.getSpanStart(link2[0]),
							spanText.getSpanEnd(link2[0]),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					this.invalidate();
					// Records for callers that this press landed on a link.
					hasLink = true;
				} else {
					if (!flag) {
						// Returning false on the down event means the rest of the gesture is not
						// delivered here, so the parent handles it.
						touch = false;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				touch = super.onTouchEvent(event);
				break;
			default:
				// 去掉链接背景颜色
				spanText.removeSpan(curBackgroundColorSpan);
				touch = super.onTouchEvent(event);
				break;
			}
			return touch;
		}
		return super.onTouchEvent(event);
	}
}
