/*
 * Generic list adapter base that keeps its rows in a private list and uses the view-holder
 * pattern. When no recycled view is passed in, getView inflates the subclass layout and asks the
 * subclass to build a holder, which is stored as the view's tag. It then calls bindView with the
 * row's data on every call. Callers replace the rows with addNew or append with addMore, and both
 * notify observers, addMore only for a non-null list.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractStreamAdapter<T, H> extends BaseAdapter {

	private List<T> mData = new ArrayList<T>();

	private LayoutInflater mLayoutInflater;

	protected Activity mCtx;

	/**
	 * Stored for subclasses; this class only holds it and never invokes it.
	 */
	protected OnUserProfileImageClick mUserImageClkListener;

	public AbstractStreamAdapter(Activity ctx) {
		mCtx = ctx;
		mLayoutInflater = mCtx.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		// Out-of-range positions give null instead of throwing: for a 3-item list, positions 0 to
		// 2 return items, while 3 or -1 return null.
		return position >= 0 && position <= mData.size() - 1 ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		H viewHloder = null;

		// A recycled view already carries its holder in the tag, so inflation and view lookups
		// happen only for new views.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(getItemLayoutId(), parent, false);
			viewHloder = createHolder(convertView);
			convertView.setTag(viewHloder);
		} else {
			viewHloder = (H) convertView.getTag();
		}

		bindView(position, viewHloder, mData.get(position));
		return convertView;
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	public void addNew(List<T> data) {
		// The old rows are dropped first, so this replaces the data rather than appending to it.
		mData.clear();
		mData.addAll(data);
		notifyDataSetChanged();
	}

	public void addMore(List<T> data) {
		if (data != null) {
			mData.addAll(data);
			notifyDataSetChanged();
		}
	}
	public void removeItem(int position){
		if(mData.size()>position){
			mData.remove(position);
		}
	}
	public void setOnUserImageClickListener(OnUserProfileImageClick l) {
		mUserImageClkListener = l;
	}

	public abstract int getItemLayoutId();

	public abstract H createHolder(View view);

	/**
	 * Called on every getView, after createHolder when the view is new, with the item at that
	 * position.
	 */
	public abstract void bindView(int position, H holder, T data);

}
