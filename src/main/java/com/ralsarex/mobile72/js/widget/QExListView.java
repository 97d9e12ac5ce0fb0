package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * The expandable list of groups and their members (ContactsFragment), as found inside a
 * {@link PullToRefreshQEListView}. An empty view set on it goes to that widget, which shows the
 * view over the list.
 */
public class QExListView extends ExpandableListView implements EmptyViewMethodAccessor {

	public QExListView(Context context) {
		super(context);
	}

	public QExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QExListView(Context context, AttributeSet attrs, int defStyle) {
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
