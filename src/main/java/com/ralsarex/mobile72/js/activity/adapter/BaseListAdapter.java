package com.ralsarex.mobile72.js.activity.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its own list of items; subclasses write getView. clear and addAll only
 * change the list: the caller then calls notifyDataSetChanged.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> data = new ArrayList<T>();

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever clear or addAll
		// reorders the list.
		return position;
	}

	public void clear() {
		data.clear();
	}

	public void addAll(List<T> list) {
		data.addAll(list);
	}
}
