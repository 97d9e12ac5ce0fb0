package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down at its top (see {@link PullToRefreshBase}); its
 * position 0 is the pull header.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The widget's attributes, with the default list style, reach the list, so list attributes
		// written on the widget apply to it.
		return new HeadRefreshListView(context, attrs, android.R.attr.listViewStyle);
	}
}
