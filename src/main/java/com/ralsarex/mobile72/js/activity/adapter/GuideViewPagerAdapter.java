/*
 * Gives the guide pager a fixed copy of its page views, one view per page.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.view.View;

import java.util.List;

/**
 * The guide's pages (see ListPagerAdapter).
 */
public class GuideViewPagerAdapter extends ListPagerAdapter {

	public GuideViewPagerAdapter(List<View> views) {
		super(views);
	}
}
