/*
 * A ListView subclass that adds nothing beyond passing the three-argument constructor through to
 * ListView.
 */
package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class HeadRefreshListView extends ListView {

	public HeadRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
