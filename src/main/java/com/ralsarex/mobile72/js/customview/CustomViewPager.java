package com.ralsarex.mobile72.js.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home screen's pager of menu pages (home_new's view_pager); it pages as ViewPager does.
 */
public class CustomViewPager extends ViewPager {

	/**
	 * Only the layout constructor exists, so the pager is created from XML alone.
	 */
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
