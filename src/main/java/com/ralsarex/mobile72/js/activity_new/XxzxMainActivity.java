package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.XxzxMsgPack;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XxzxMainActivity extends BaseActivity2 {
	private ListAdapter adapter;
	private List<XxzxMsgPack> wholeMsg = new ArrayList<XxzxMsgPack>();
	/**
	 * Indexed by messageType-1, so message types must be 1..4.
	 */
	private int[] msgNum = new int[4];		// 各部分的消息个数
	private XxzxMsgPack[] msgs = new XxzxMsgPack[4];	// 按类型保存一个最新消息，相应部分以此消息作展示
	/**
	 * Maps a list row to a type index 0..3, rebuilt once per load.
	 */
	private Map<Integer, Integer> posAndIndex = new HashMap<Integer, Integer>();
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void setMainView() {
		setContentView(R.layout.xxzx_main_page);
	}

	@Override
	protected void setView() {
		findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, XxzxSettingActivity.class));
			}
		});
		findViewById(R.id.titlebtn_cancel).setOnClickListener(this);
		adapter = new ListAdapter();
		((ListView)findViewById(R.id.list)).setAdapter(adapter);
		((ListView)findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Opening a category clears its unread badge locally only.
				int index = posAndIndex.get(position);
				if (msgNum[index] > 0) {
					msgNum[index] = 0;
					adapter.notifyDataSetChanged();
				}
				// Type index plus one gives messageType, which filters the full list.
				int type = posAndIndex.get(position)+1;
				List<XxzxMsgPack> msgList = new ArrayList<XxzxMsgPack>();
				for (XxzxMsgPack msg : wholeMsg) {
					if (msg.message.messageType == type) {
						msgList.add(msg);
					}
				}
				Intent intent = new Intent(context, XxzxMsgListActivity.class);
				intent.putExtra("msgs", (Serializable)msgList);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void getData() {
		new GetDataTask().execute();
	}
	
	private String getShortMsg(String src) {
		if (src == null) src = "";
		else if (src.length() > 40) src = src.substring(0, 40) + "。。。";
		return src;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(ChmobileApplication.mUser != null){
				Intent intent = new Intent(context, HomeTabActivity.class);
				// Back always goes to the home screen when logged in or to the splash screen
				// otherwise, instead of to the previous screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				Intent intent = new Intent(context, SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, List<XxzxMsgPack>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("正在获取最新消息...");
			if (!mProgressDialog.isShowing())
				mProgressDialog.show();
		}

		@Override
		protected List<XxzxMsgPack> doInBackground(Void... params) {
			List<XxzxMsgPack> list = null;
			try {
				list = getApi().getMsgsXxzx(context);
			} catch (ClientException e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<XxzxMsgPack> result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			if (result != null) {
				for (XxzxMsgPack msg : result) {
					// 仅放安卓平台信息 (不要ios平台)
					if (msg.message.platform.contains("android")) {
						wholeMsg.add(msg);
						// 按类型取得一个消息(最近的)
						if (msgs[msg.message.messageType -1] == null)
							msgs[msg.message.messageType -1] = msg;
						// 未读个数
						if (msg.message != null && msg.readFlag ==0)
							msgNum[msg.message.messageType -1] ++;
					}
				}
				
				int pos = 0;
				// showOrder[1] stays 0, so the rows come in index order 1, 0, 2, 3 and index 0
				// (版本更新) is shown second.
				int[] showOrder = new int[4];
				showOrder[0] = 1;
				showOrder[2] = 2;
				showOrder[3] = 3;
				for (int i=0; i<4; i++) {
					// Only types that have a message get a row; pos stays contiguous from 0.
					if (msgs[showOrder[i]] != null) {
						// Each load re-puts keys from 0, but wholeMsg, msgs and msgNum keep
						// growing if getData runs again.
						posAndIndex.put(pos, showOrder[i]);
						pos ++;
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				AlertUtil.showText(context, "获取失败，请检查网络连接");
			}
		}
	}

	private class ListAdapter extends BaseAdapter {
		private String[] strTypeName = new String[] {
				"版本更新", "最新活动", "家校互动", "办公短信"
		};
		private int[] resId = new int[] {
				R.drawable.xxzx_news, 
				R.drawable.xxzx_update
		};

		public int getCount() {
			// Row count equals the number of types with a message, at most 4.
			return posAndIndex.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.xxzx_main_page_list_item, null);
			}
			// Alternates the background by row parity.
			convertView.setBackgroundResource((position % 2 == 0) ? R.drawable.act_item_sel : R.drawable.act_item_sel_rev);
			int index = posAndIndex.get(position);
			// Counts of 100 or more show as "99+".
			if (msgNum[index] > 0 && msgNum[index] < 100) {
				((TextView)convertView.findViewById(R.id.num)).setText(""+msgNum[index]);
			} else if(msgNum[index]  >= 100 ){
				((TextView)convertView.findViewById(R.id.num)).setText("99+");
			}else{
				((TextView)convertView.findViewById(R.id.num)).setVisibility(View.GONE);
			}
			((TextView)convertView.findViewById(R.id.type)).setText(strTypeName[index]);
			// Source 1 loads the sender's avatar from the server; other sources use a local icon
			// chosen by row position, which only has entries for rows 0 and 1.
			if (msgs[index].message.messageSource ==1) {
				String avatarUrl = Server.URL_SERVER + "/avatar/" + msgs[index].message.createdBy + "/big";
				ImageDownloader.getinstace(context).download(avatarUrl, (ImageView)convertView.findViewById(R.id.avatar));
			} else  {
				((ImageView)convertView.findViewById(R.id.avatar)).setImageResource(resId[position]);
			}
			((TextView)convertView.findViewById(R.id.desc)).setText(getShortMsg(msgs[index].message.msgContent));
			((TextView)convertView.findViewById(R.id.time)).setText(msgs[index].message.sendTime);
			return convertView;
		}
	}
}
