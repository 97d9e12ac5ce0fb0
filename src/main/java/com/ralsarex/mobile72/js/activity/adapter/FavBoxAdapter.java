/*
 * Adapter for saved messages. Each FavBox row shows sender and content through BaseSmsAdapter's
 * keyword highlighting, plus a time label. Rows are appended with addCommentList and emptied with
 * clear, and both redraw the list.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.TextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FavBoxAdapter extends BaseSmsAdapter {
	public List<FavBox> favList;
	private Context context;

	public FavBoxAdapter(Context context) {
		this.context = context;
		favList = new ArrayList<FavBox>();
	}

	/**
	 * Uses the given list itself rather than a copy, so changes the caller makes to it show up
	 * after the next redraw.
	 */
	public FavBoxAdapter(Context com, List<FavBox> data) {
		this.context = com;
		favList = data;
	}

	@Override
	public int getCount() {
		return favList.size();
	}

	@Override
	public Object getItem(int position) {
		return favList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the record itself, not from the row position.
		return favList.get(position).get_id();
	}

	/**
	 * Takes a raw List, so each element must be a FavBox for getView to read it.
	 */
	public void addCommentList(List list) {
		favList.addAll(list);
		this.notifyDataSetChanged();
	}

	public void clear() {
		if (favList != null) {
			favList.clear();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		MessageViewHold viewhold;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.smsitem, null);
			viewhold = new MessageViewHold();
			viewhold.name = (TextView) view.findViewById(R.id.maillist_name);
			viewhold.content = (TextView) view
					.findViewById(R.id.maillist_content);
			viewhold.time = (TextView) view.findViewById(R.id.maillist_time);
			view.setTag(viewhold);
		} else {
			viewhold = (MessageViewHold) view.getTag();
		}
		FavBox fb = favList.get(position);
		setnameandcontent(viewhold.name, viewhold.content, fb.sendername,
				fb.content);
		// A timestamp from today is labelled 今天 and older ones are shortened by subdatestring. A
		// null timestamp leaves the label empty.
		if (fb.timestamp != null) {
			if (checkWeatherToday(fb.timestamp)) {
				viewhold.time.setText("今天");
			} else {
				viewhold.time.setText(TextUtil.subdatestring(fb.timestamp));
			}
		} else {
			viewhold.time.setText("");
		}
		return view;

	}

	/**
	 * Compares the year, month and day of the parsed date with the current calendar; a string that
	 * parse4 turns into null gives false. Date.getMonth and Calendar.MONTH both count from 0, so
	 * the months compare directly.
	 */
	private boolean checkWeatherToday(String strDate) {
		Date date = DateFormatUtil.parse4(strDate);
		// Date.getYear() counts from 1900
		if (date != null && date.getYear() + 1900 == Calendar.getInstance().get(Calendar.YEAR) && date.getMonth() == Calendar.getInstance().get(Calendar.MONTH)
				&& date.getDate() == Calendar.getInstance().get(Calendar.DATE)) {
			return true;
		}
		return false;
	}
}
