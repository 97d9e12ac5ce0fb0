/*
 * Wraps another adapter and shows only the rows a search picked, keeping a map from each shown
 * position to the wrapped adapter's position. search empties the map, fills it from the listener's
 * doSearch result and redraws. getItem, getItemId and getView are each translated through that map
 * to the wrapped adapter.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

public class BaseSearchAdapter extends BaseAdapter {

	private BaseAdapter adapter;
	/**
	 * Keys are positions in the filtered list and values are positions in the wrapped adapter;
	 * {0→4, 1→9} shows wrapped rows 4 and 9 as rows 0 and 1.
	 */
	private Map<Integer, Integer> searchAndOriIndex;
	private OnSearchListener onSearchListener = null;

	public BaseSearchAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		searchAndOriIndex = new HashMap<Integer, Integer>();
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Returns the live map, so edits made by the caller change what the adapter shows.
	 */
	public Map<Integer, Integer> getMap() {
		return searchAndOriIndex;
	}

	@Override
	public int getCount() {

		return searchAndOriIndex.size();
	}

	@Override
	public Object getItem(int position) {

		return adapter.getItem(getOriPosition(position));
	}

	@Override
	public long getItemId(int position) {

		return adapter.getItemId(getOriPosition(position));
	}

	public int getOriPosition(int searchIndex) {
		return searchAndOriIndex.get(searchIndex);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The recycled view is handed straight to the wrapped adapter, which builds or reuses it
		// for the original position.
		return adapter.getView(getOriPosition(position), convertView, null);
	}

	public static interface OnSearchListener {
		public Map<Integer, Integer> doSearch(String keyword);
	}

	public void setOnSearchListener(OnSearchListener l) {
		onSearchListener = l;
	}

	public void search(String keyword) {
		if (onSearchListener != null) {
			// The old results are cleared before searching. If doSearch returns null the list is
			// left empty.
			searchAndOriIndex.clear();
			Map<Integer, Integer> tmp = onSearchListener.doSearch(keyword);
			if (tmp != null) {
				searchAndOriIndex.putAll(tmp);
			}
			notifyDataSetChanged();
		}
	}

	public void clear() {
		searchAndOriIndex.clear();
		notifyDataSetChanged();
	}

}
