/*
 * Settings screen with two notification toggles, "ZXHD" and "BBGX", stored as int flags in the
 * "save" preferences. init reads both flags and builds the two ListItem rows. SettingListAdapter
 * binds each toggle and writes changes back through savetbState. A broadcast with the jg_message
 * action and task id 1 clears the rows, rebuilds them from the preferences and redraws the list.
 * The receiver is registered in initParmas and unregistered in onDestroy.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;

import java.util.ArrayList;
import java.util.List;

public class XxzxSettingActivity extends BaseActivity2
{
	private ListView list;
	private SettingListAdapter adapter;
	/**
	 * Holds the rows built by init; it must be cleared before init runs again, because init only
	 * appends.
	 */
	private List<ListItem> datas = new ArrayList<XxzxSettingActivity.ListItem>();
	private boolean isOnZXHD;
	private boolean isOnBBGX;
	private String message_title;
	/**
	 * Static, so every instance shares it; each init call replaces it.
	 */
	private static SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void initParmas() {
		init();
		IntentFilter filter = new IntentFilter(
				"com.ralsarex.mobile72.gxchild.intent.action.jg_message");
		// Paired with unregisterReceiver in onDestroy.
		context.registerReceiver(receiver, filter);
	}

	private void init() {
		sharedPreferences = context.getSharedPreferences("save",
				Context.MODE_APPEND);
		// A missing key defaults to 1, so both toggles start on; any stored value other than 1
		// counts as off.
		int tb_flagZXHD = sharedPreferences.getInt("ZXHD", 1);
		int tb_flagBBGX = sharedPreferences.getInt("BBGX", 1);
		if (tb_flagZXHD == 1) {
			isOnZXHD = true;
		} else {
			isOnZXHD = false;
		}
		if (tb_flagBBGX == 1) {
			isOnBBGX = true;
		} else {
			isOnBBGX = false;
		}
		sharedPreferences.getString("message_title", "最新活动");
		// tb_flag starts at 0 and is set only in the toggle listener. The last argument is the
		// preference key used when saving.
		ListItem sendMsgItem = new ListItem(0, R.drawable.xxzx_news, "最新活动",
				"最新活动提示", isOnZXHD,0, "ZXHD");
		datas.add(sendMsgItem);
		
		ListItem bbgxItem = new ListItem(1, R.drawable.xxzx_update, "版本更新",
				"更新版本上线", isOnBBGX,0,"BBGX");
		datas.add(bbgxItem);
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.xxzx_set);
	}

	@Override
	protected void initView() {
		list = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void setView() {
		findViewById(R.id.titlebtn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		adapter = new SettingListAdapter();
		list.setAdapter(adapter);
	}

	private class SettingListAdapter extends BaseAdapter {

		/**
		 * Reassigned on every getView call, so it only refers to the row being bound at that
		 * moment.
		 */
		private ViewHolder viewHolder;

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.xxzx_set_list_item, null);
				// Caches the child views and is kept as the view's tag, so recycled rows skip
				// findViewById.
				viewHolder = new ViewHolder();
				viewHolder.ivIco = (ImageView) convertView
						.findViewById(R.id.img);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.tvDesc = (TextView) convertView
						.findViewById(R.id.desc);
				viewHolder.tbIsOn = (ToggleButton) convertView
						.findViewById(R.id.tb);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Final so the listener below writes into this row's own ListItem, not into whatever
			// the shared viewHolder points to later.
			final ListItem item = datas.get(position);
			viewHolder.ivIco.setImageResource(item.resId);
			viewHolder.tvName.setText(item.name);
			viewHolder.tvDesc.setText(item.desc);
			// The old listener is cleared before setChecked, so the listener left over from a
			// recycled row's earlier item cannot fire and save under that item's key.
			viewHolder.tbIsOn.setOnCheckedChangeListener(null);
			viewHolder.tbIsOn.setChecked(item.isOn);
			viewHolder.tbIsOn
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							item.isOn = isChecked;
							// Checked stores 1 and unchecked stores 0, matching the rule in init
							// that 1 means on.
							if (isChecked) {
								item.tb_flag = 1;
								// item.isOn is updated along with the preference and tb_flag,
								// so the toggle is redrawn with the chosen value.
								savetbState(item.tb_sp_name, item.tb_flag);
							} else {
								item.tb_flag = 0;
								savetbState(item.tb_sp_name, item.tb_flag);
							}
						}
					});
			return convertView;
		}

		/**
		 * commit writes synchronously under the item's preference key, so init reads the new value
		 * on the next rebuild.
		 */
		private void savetbState(String tb_sp_name, int tb_flag) {
			editor = sharedPreferences.edit();
			editor.putInt(tb_sp_name, tb_flag);
			editor.commit();
		}

		private class ViewHolder {
			public ImageView ivIco;
			public TextView tvName;
			public TextView tvDesc;
			public ToggleButton tbIsOn;
		}
	}

	private class ListItem {
		public int id;
		public int resId;
		public String name;
		public String desc;
		public boolean isOn;
		public String tb_sp_name;
		public int tb_flag;

		public ListItem(int id, int resId, String name, String desc,
				boolean isOn, int tb_flag, String tb_sp_name) {
			super();
			this.id = id;
			this.resId = resId;
			this.name = name;
			this.desc = desc;
			this.isOn = isOn;
			this.tb_flag = tb_flag;
			this.tb_sp_name = tb_sp_name;
		}

	}

	/**
	 * When the jg_task_id extra is missing it defaults to 1, which triggers a rebuild; any other
	 * id is ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int task_id = intent.getIntExtra("jg_task_id", 1);
			if (task_id == 1) {
				datas.clear();
				init();
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
