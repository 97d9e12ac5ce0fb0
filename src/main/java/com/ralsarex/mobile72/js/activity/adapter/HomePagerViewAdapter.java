package com.ralsarex.mobile72.js.activity.adapter;

import android.view.View;

import java.util.List;

/**
 * The home screen's menu pages (see ListPagerAdapter).
 */
public class HomePagerViewAdapter extends ListPagerAdapter {

	public HomePagerViewAdapter(List<View> views) {
		// Copies views, so the caller may refill its own list afterwards.
		super(views);
	}
}
