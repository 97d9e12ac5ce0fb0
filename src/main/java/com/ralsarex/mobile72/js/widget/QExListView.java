package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The expandable list of groups and their members (ContactsFragment), as found inside a
 * {@link PullToRefreshQEListView}.
 */
public class QExListView extends ExpandableListView {

	public QExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
