/*
 * About screen that shows the installed version name, opens the guide and feedback screens, and
 * checks for a newer version on load and when the version row is tapped. checkversion reads the
 * versionCode, starts FetchUpdateTask off the main thread, and keeps the task in checktask so only
 * one check runs at a time and onStop can cancel it. When the server reports an update, the result
 * is stored in app and a forced or optional dialog is shown; confirming either one opens app.url.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.App;
import com.ralsarex.mobile72.js.util.Chmobileutil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Mobile72Client;

public class AboutActivity extends BaseActivity2 {

	/** 强制更新对话框 **/
	public static final int DIALOG_UPDATE_FORCE = 20;
	/** 非强制更新对话框 **/
	public static final int DIALOG_UPDATE_NOFORCE = 21;
	/** 返回按钮 **/
	private Button backButton;
	/** 版本信息文本框 **/
	private TextView versionTextView;
	/** 更新版本状态提示文本框 **/
	private TextView versionStatusTextView;
	/** 功能介绍 **/
	private RelativeLayout gnLayout;
	/** 问题反馈 **/
	private RelativeLayout helLayout;
	/** 版本信息 **/
	private RelativeLayout versionLayout;
	/** 新版本信息 **/
	private App app;
	/** 新版本检测异步任务 **/
	protected AsyncTask<?, ?, ?> checktask;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_about);
	}

	@Override
	protected void initView() {
		versionTextView = (TextView) findViewById(R.id.versionTextView);
		versionStatusTextView = (TextView) findViewById(R.id.versionStatusTextView);
		versionLayout = (RelativeLayout) findViewById(R.id.versionLayout);
		gnLayout = (RelativeLayout) findViewById(R.id.gnLayout);
		helLayout = (RelativeLayout) findViewById(R.id.helpLayout);
		backButton = (Button) findViewById(R.id.backButton);
	}

	@Override
	protected void getData() {
		checkversion(false);
	}

	@Override
	protected void setView() {
		String ver = Chmobileutil.getversionname(AboutActivity.this);
		versionTextView.setText(ver);

		versionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkversion(false);
			}
		});
		gnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutActivity.this, GuideActivity.class));
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		helLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,FeedBackActivity.class);
				startActivity(intent);
			}
		});
	}


	/**
	 * 检测版本 是否存在
	 * */

	protected void checkversion(boolean bg) {
		// A new check starts only when CleanUtil reports the previous task as finished, so
		// repeated taps do not stack requests.
		if (CleanUtil.isAsynctaskFinished(checktask)) {
			PackageManager pm = getPackageManager();
			String verId = "";
			try {
				if (pm == null) {

					// The AssertionError is not caught by the NameNotFoundException handler below,
					// so it propagates.
					throw new AssertionError();
				}
				PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
				verId = String.valueOf(info.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				// If the package cannot be found, the check is skipped silently.
				return;
			}
			String province = "JS";
			getApi();
			String appKey = Mobile72Client.APP_KEY;
			// The three values are read by position in doInBackground: province, then versionCode,
			// then app key.
			checktask = new FetchUpdateTask(bg).execute(province, verId, appKey);

		}
	}

	public class FetchUpdateTask extends AsyncTask<String, Void, App> {

		/**
		 * When true, no progress dialog, no error report and no "already latest" message are
		 * shown.
		 */
		boolean background = false;

		public FetchUpdateTask(boolean bg) {
			this.background = bg;
		}

		@Override
		protected App doInBackground(String... params) {
			String province = params[0];
			String verId = params[1];
			String appKey = params[2];
			App app = null;
			try {
				// For example, versionCode 15 and key K give the query "clientInfo=JS-15-K".
				app = ChmobileApplication.client.fetchupdate(AboutActivity.this, "clientInfo=" + province + "-" + verId
						+ "-" + appKey);
				if (app != null) {
					Log.i("*************", app.forceupdate + "");
				}

			} catch (ClientException e) {
				// On failure app stays null, so onPostExecute handles it like "no update".
				if (!background) {
					doError(e);
				}
			}
			return app;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!background) {
				mProgressDialog.setMessage("正在检查...");
				mProgressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(App result) {
			super.onPostExecute(result);
			// The dialog is dismissed in background mode too, even though it was never shown
			// there.
			mProgressDialog.dismiss();
			if (result != null && result.update) {
				app = result;
				// Only "1" after trimming, such as " 1 ", forces the update; null or any other
				// value gives the optional dialog.
				if (result.forceupdate != null && result.forceupdate.trim().equals("1")) {
					AboutActivity.this.versionStatusTextView.setText("检测到最新版本");
					// showDialog builds each dialog id once through onCreateDialog and reuses it
					// afterwards.
					AboutActivity.this.showDialog(DIALOG_UPDATE_FORCE);
				} else {
					AboutActivity.this.versionStatusTextView.setText("检测到最新版本");

					AboutActivity.this.showDialog(DIALOG_UPDATE_NOFORCE);
				}
			} else {
				// 非背景访问时,提示已最新
				if (!background) {

					AboutActivity.this.versionStatusTextView.setText("已是最新版本");

				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DIALOG_UPDATE_FORCE: {

			CustomDialog forceDialog = new CustomDialog(this);
			forceDialog.setCustomTitle("系统提示").setMessage("发现新版本,您需要更新后才能使用！").setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					update();
				}
			}).setNegativeButton("退出程序", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					finish();
					// finish() alone would only close this screen; System.exit ends the whole
					// process, so the old version cannot keep being used.
					System.exit(0);
				}
			});
			// Without this, Back could dismiss the forced dialog and skip the update.
			forceDialog.setCancelable(false);
			return forceDialog;
		}

		case DIALOG_UPDATE_NOFORCE: {
			CustomDialog noForceDialog = new CustomDialog(this);
			noForceDialog.setCustomTitle("系统提示").setMessage("发现新版本,您需要更新吗?").setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					update();
				}
			}).setNegativeButton("稍候再说", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			return noForceDialog;
		}
		default:
			return super.onCreateDialog(id);
		}
	}

	protected void onStop() {
		super.onStop();
		// Cancels a pending check so its result is not delivered to a stopped screen.
		CleanUtil.cancelTask(checktask);
	}

	/**
	 * 更新软件版本
	 * */
	private void update() {
		// app is non-null here because both dialogs are shown only after onPostExecute has
		// assigned it.
		Uri uri = Uri.parse(app.url);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

}
