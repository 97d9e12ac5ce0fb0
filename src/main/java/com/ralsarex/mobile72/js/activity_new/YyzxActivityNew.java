/*
 * Lists the apps the server recommends for the Android terminal type and turns a tap into a local
 * record. GetAppListTask fetches the list off the main thread, replaces the contents of the apps
 * list and refreshes AppAdapter, which draws every row straight from that same list. onItemClick
 * indexes apps by the tapped position, stores that app through saveApp and opens YyDetailActivity
 * with the returned row id. The task reference is kept so onDestroy can cancel it.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.dao.impl.AppDaoImpl;
import com.ralsarex.mobile72.js.data.model.AppDetail;
import com.ralsarex.mobile72.js.data.model.GetWonderfulAppListRet;
import com.ralsarex.mobile72.js.data.model.OuterAppDetail;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用中心：服务器推荐的应用列表。选中一个应用时把它存为本地 AppDetail 行（安装后首页九宫格显示它），
 * 再打开 YyDetailActivity（"id" = 该行的 id）下载或启动。
 */
public class YyzxActivityNew extends BaseActivity2 implements AdapterView.OnItemClickListener {

	/** OuterAppDetail.terminalType of this client: 2 = Android. */
	private static final int TERMINAL_TYPE_ANDROID = 2;

	private Button btnBack;
	private TextView tvLoading;
	private ListView suggestListView;
	private AppAdapter adapter;
	/**
	 * Created empty rather than null, so the adapter reports zero rows before the first load; the
	 * task and the adapter share this one list.
	 */
	private List<OuterAppDetail> apps = new ArrayList<OuterAppDetail>();
	private AppDaoImpl appDaoImpl;
	/**
	 * Held only so onDestroy can cancel the load still running.
	 */
	private AsyncTask<?, ?, ?> getAppListTask;

	@Override
	protected void setMainView() {
		setContentView(R.layout.yyzx_layout);
	}

	@Override
	protected void initParmas() {
		appDaoImpl = new AppDaoImpl(context);
	}

	@Override
	protected void initView() {
		btnBack = (Button) findViewById(R.id.titlebtn_cancel);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		suggestListView = (ListView) findViewById(R.id.suggestListView);
	}

	@Override
	protected void setView() {
		btnBack.setOnClickListener(this);
		adapter = new AppAdapter();
		suggestListView.setAdapter(adapter);
		suggestListView.setOnItemClickListener(this);
	}

	@Override
	protected void getData() {
		getAppListTask = new GetAppListTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebtn_cancel) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Valid because the adapter shows exactly the apps list with no header rows, so position N
		// in the list view is apps.get(N).
		long rowId = saveApp(apps.get(position));
		startActivity(new Intent(context, YyDetailActivity.class).putExtra("id", rowId));
	}

	/**
	 * Stores the app as an AppDetail row and returns the row's id; an app stored before (same
	 * out_app_id) keeps its row, with the server's current data.
	 */
	private long saveApp(OuterAppDetail app) {
		AppDetail appDetail = new AppDetail();
		appDetail.outAppId = app.id;
		appDetail.appName = app.applicationName;
		appDetail.content = app.content;
		appDetail.icoUrl = app.applicationImage;
		appDetail.downloadUrl = app.applicationUrl;
		appDetail.packageName = app.packageName;
		appDetail.appKey = app.appKey;
		appDetail.appSecret = app.appSecret;
		appDetail.type = app.appType;
		appDetail.terminalType = app.terminalType;
		// A lookup by the server id decides between insert and update; the id goes in as a string
		// selection argument.
		List<AppDetail> stored = appDaoImpl.rawQuery("select * from app_detail where out_app_id = ?",
				new String[] { String.valueOf(app.id) });
		if (stored.isEmpty()) {
			// The value insert returns is passed on as the new row's id.
			return appDaoImpl.insert(appDetail);
		}
		// Copying the stored _id makes update overwrite that row; for example, server app 7
		// already stored as row 3 is rewritten in place and 3 is returned. When several rows share
		// the id, only the first is used.
		appDetail.set_id(stored.get(0).get_id());
		appDaoImpl.update(appDetail);
		return appDetail.get_id();
	}

	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so a late result does not update a finished screen.
		CleanUtil.cancelTask(getAppListTask);
		super.onDestroy();
	}

	private class GetAppListTask extends AsyncTask<Void, Void, GetWonderfulAppListRet> {
		@Override
		protected GetWonderfulAppListRet doInBackground(Void... params) {
			try {
				return getApi().getWonderfulAppList(context, TERMINAL_TYPE_ANDROID);
			} catch (ClientException e) {
				// After doError the method falls through to return null, which onPostExecute shows
				// as a load failure.
				doError(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(GetWonderfulAppListRet result) {
			// A null result, a result that fails Result2.checkResult, and a result with null data
			// all take the failure branch; on failure the list keeps what it already showed.
			if (result != null && Result2.checkResult(context, result) && result.data != null) {
				apps.clear();
				apps.addAll(result.data);
				adapter.notifyDataSetChanged();
				// The label stays visible only for an empty list, so the "暂无应用" text is seen only
				// then; with rows it is hidden.
				tvLoading.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
				tvLoading.setText("暂无应用");
			} else {
				tvLoading.setText("加载失败");
			}
		}
	}

	private class AppAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the server's app id, not the position.
			return apps.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused as it is; only a missing one is inflated, and it is
				// inflated without a parent.
				convertView = LayoutInflater.from(context).inflate(R.layout.yyzx_item, null);
			}
			OuterAppDetail app = apps.get(position);
			// The icon is requested again on every bind, including for recycled rows.
			ImageDownloader.getinstace(context).download(app.applicationImage,
					(ImageView) convertView.findViewById(R.id.app_ico));
			((TextView) convertView.findViewById(R.id.app_name)).setText(app.applicationName);
			((TextView) convertView.findViewById(R.id.desc)).setText(
					OuterAppDetail.CategoryName(app.appType) + "  " + app.content);
			return convertView;
		}
	}
}
