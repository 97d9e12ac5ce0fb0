package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The ListView inside a {@link PullToRefreshListView}. An empty view set on it goes to the
 * widget around it, which shows the view over the list.
 */
public class HeadRefreshListView extends ListView implements EmptyViewMethodAccessor {

	public HeadRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public HeadRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setEmptyView(View emptyView) {
		PullToRefreshBase<?> widget = PullToRefreshBase.widgetOf(this);
		if (widget != null) {
			widget.setEmptyView(emptyView);
		} else {
			super.setEmptyView(emptyView);
		}
	}

	@Override
	public void setEmptyViewInternal(View emptyView) {
		super.setEmptyView(emptyView);
	}
}
