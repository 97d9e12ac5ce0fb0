package com.ralsarex.mobile72.js.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages that are ready-made views, one per page. The list is copied, so the caller may clear or
 * refill its own list while this adapter is still set (HomeFragment.onResume does).
 */
public class ListPagerAdapter extends PagerAdapter {

	private List<View> views;

	public ListPagerAdapter(List<View> views) {
		this.views = new ArrayList<View>(views);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page's key is the view itself (see instantiateItem), so identity decides.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view has only one parent, so adding a page that is still attached elsewhere throws.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
