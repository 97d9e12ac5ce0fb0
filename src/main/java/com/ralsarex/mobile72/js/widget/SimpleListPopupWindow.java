package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;

import java.util.List;

/**
 * A drop-down list under an anchor view, built from popup_listview like the class pickers of the
 * screens. Picking a row closes the popup and then reports the row to the listener.
 */
public class SimpleListPopupWindow extends PopupWindow {

	private ListView listView;
	private AdapterView.OnItemClickListener onItemClickListener;

	public SimpleListPopupWindow(Context context) {
		super(context);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_bg));
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		setTouchable(true);
		setFocusable(true);

		View contentView = LayoutInflater.from(context).inflate(R.layout.popup_listview, null);
		setContentView(contentView);
		listView = (ListView) contentView.findViewById(R.id.class_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setAdapter(PopupWinAdapter<?> adapter) {
		listView.setAdapter(adapter);
	}

	/**
	 * Shows the list just below the anchor. Does nothing while it is already showing.
	 */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	/**
	 * One popup_listview_item row per element; subclasses only fill the row's text.
	 */
	public static abstract class PopupWinAdapter<T> extends BaseAdapter {

		private Context context;
		private List<T> data;

		public PopupWinAdapter(Context context, List<T> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = (TextView) LayoutInflater.from(context).inflate(R.layout.popup_listview_item, parent, false);
			}
			bindData(position, textView, data.get(position));
			return textView;
		}

		public abstract void bindData(int position, TextView textView, T data);
	}
}
