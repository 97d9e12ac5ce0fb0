package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An expandable list ({@link QExListView}) that refreshes when pulled down at its top (see
 * {@link PullToRefreshBase}); its flat position 0 is the pull header.
 */
public class PullToRefreshQEListView extends PullToRefreshBase<QExListView> {

	public PullToRefreshQEListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected QExListView createRefreshableView(Context context, AttributeSet attrs) {
		// The widget's attributes reach the list, so list attributes written on the widget apply
		// to it.
		return new QExListView(context, attrs);
	}
}
