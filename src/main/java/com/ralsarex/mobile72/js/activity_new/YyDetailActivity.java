/*
 * Shows one app's details, read from the local database by the id passed in the intent. Depending
 * on whether the package is installed, it either downloads and installs the app's APK or launches
 * the app with an OAuth2 token. getData starts QueryByDatabaseTask, which fills appDetail and the
 * views; the download button then reads that field. While a download runs, a polling thread posts
 * progress messages to the handler, which rewrites the button text on the thread that created the
 * handler. onDestroy passes both background tasks to CleanUtil.cancelTask.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.AccountDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.AppDaoImpl;
import com.ralsarex.mobile72.js.data.model.Account;
import com.ralsarex.mobile72.js.data.model.AppDetail;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DownFile;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Token;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YyDetailActivity extends BaseActivity2 {
	private DownloadTask downloadTask;
	private AppDaoImpl appDaoImpl;
	private long id;
	private AppDetail appDetail;
	private Button btnDownload,btnBack;
	private ImageView ivIco;
	private TextView tvDesc, tvName;
	/**
	 * Holds the outAppId of a download that has been started; onPostExecute of DownloadTask clears
	 * it.
	 */
	private Set<Long> downloadStates = new HashSet<Long>();
	private AsyncTask<?, ?, ?> getTokenTask;
	/**
	 * Created in a field initializer, so it uses the looper of the thread that builds the
	 * activity. Message what=1 shows the DownFile progress percentage and what=2 switches the
	 * label to the launch text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 1:
					btnDownload.setText("下载："
							+ downloadTask.downfile.getDownProgress() + "%");
					break;
				case 2:
					btnDownload.setText("启动应用");
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void setMainView() {
		setContentView(R.layout.yy_detail);
	}

	@Override
	protected void initParmas() {
		// A missing extra yields 0, which is then looked up like any other id.
		id = getIntent().getLongExtra("id", 0);
		appDaoImpl = new AppDaoImpl(context);
	}

	@Override
	protected void initView() {
		btnDownload = (Button) findViewById(R.id.download);
		btnBack = (Button) findViewById(R.id.titlebtn_cancel);
		ivIco = (ImageView) findViewById(R.id.img);
		tvDesc = (TextView) findViewById(R.id.desc);
		tvName= (TextView) findViewById(R.id.name);

	}

	@Override
	protected void setView() {
		btnBack.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		super.getData();
		new QueryByDatabaseTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download:
			// Taking a local copy means the null check and the later uses see the same reference
			// even if the query task assigns the field in between.
			AppDetail appDetail = this.appDetail;
			if (appDetail == null) {
				break;
			}
			if (AppUtils.isAppAvailable(context, appDetail.packageName)) {
				// 如果已经有这个应用 直接跳转
				startApp(appDetail);
			} else {
				// Only one download may run at a time; while another is unfinished the user gets a
				// busy notice instead.
				if (CleanUtil.isAsynctaskFinished(downloadTask)) {
					downloadStates.add(appDetail.outAppId);
					downloadTask = (DownloadTask) new DownloadTask(appDetail)
							.execute();
				} else {
					AlertUtil.showText(context, "其他任务正在下载中...");
				}
			}
			break;
		case R.id.titlebtn_cancel:
			finish();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CleanUtil.cancelTask(downloadTask);
		CleanUtil.cancelTask(getTokenTask);
	}

	private class QueryByDatabaseTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Leaves appDetail null when nothing is found; onPostExecute and onClick both check
			// for that.
			appDetail = appDaoImpl.get((int)id);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (appDetail!=null) {
				// An app that is already installed shows the launch label; otherwise the install
				// label is shown.
				ImageDownloader.getinstace(context).download(appDetail.icoUrl, ivIco);
				tvName.setText(appDetail.appName);
				tvDesc.setText(appDetail.content);
				if(AppUtils.isAppAvailable(context, appDetail.packageName)){
					btnDownload.setText("启动应用");
				}else{
					btnDownload.setText("下载安装");
				}
			}
			
		}
	}

	private class DownloadTask extends AsyncTask<Void, Integer, Integer> {

		private AppDetail appDetail;
		private String fileName;
		private String baseUrl;
		public DownFile downfile;

		private DownloadTask(AppDetail appDetail) {
			this.appDetail = appDetail;
			// The leading slash lets the code build the full path as baseUrl + fileName.
			fileName = "/" + appDetail.appName + ".apk";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Return codes: -1 means no mounted card, -2 means the directory could not be created,
			// and null means the target escaped the directory. Any other value is DownFile's
			// result, and onPostExecute treats 0 as success.
			if (!isSdCardExist()) {
				return -1;
			}
			baseUrl = Environment.getExternalStorageDirectory() + "/72ch/apps";
			File file = new File(baseUrl);
			if (!file.exists() && !file.mkdirs()) {
				return -2;
			}
			// The app name becomes part of the path, so the canonical target must stay under
			// 72ch/apps. For example, an appName of "../x" resolves to 72ch/x.apk, which fails the
			// check and ends in the failure message.
			if (!isInsideDir(file, new File(baseUrl + fileName))) {
				return null;
			}
			// -1无卡 -2创建目录失败
			downfile = new DownFile();
			// The poller starts only after downfile is assigned, so the handler's what=1 branch
			// has a DownFile to read.
			updateThread.start();
			return downfile.downfile(appDetail.downloadUrl, baseUrl, fileName);
		}

		private Thread updateThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Posts a progress message once a second until finished is set by onPostExecute or
				// onCancelled.
				while (!finished) {
					if (downfile != null) {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		/**
		 * Volatile so that the polling thread sees the write made on the UI thread and its loop
		 * ends.
		 */
		private volatile boolean finished;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			finished = true;
		}

		private boolean isInsideDir(File dir, File target) {
			try {
				// The trailing separator stops a sibling such as "apps2" from passing the prefix
				// test against "apps".
				String dirPath = dir.getCanonicalPath() + File.separator;
				return target.getCanonicalPath().startsWith(dirPath);
			} catch (IOException e) {
				return false;
			}
		}

		private boolean isSdCardExist() {
			// 是否有SD卡
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Stops the poller before the final what=2 message, so a late progress update cannot
			// overwrite the label.
			finished = true;
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
			downloadStates.clear();
			if (result != null) {
				switch (result) {
				case -1:
					AlertUtil.showText(context, "没有插入sd卡！");
					break;
				case 0:
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.fromFile(new File(baseUrl + "/" + fileName)),
							"application/vnd.android.package-archive");
					// Required because the install screen is started as a separate task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					break;
				}
			} else {
				AlertUtil.showText(context, "下载失败，请检查网络后重试");
			}
		}
	}

	// 获取令牌后启动已安装的应用
	private void startApp(AppDetail appDetail) {
		// Any earlier token request is passed to CleanUtil.cancelTask before a new one starts, so
		// repeated taps are handled by the newest task.
		CleanUtil.cancelTask(getTokenTask);
		getTokenTask = new GetTokenAndStartTask(appDetail).execute();
	}

	private class GetTokenAndStartTask extends AsyncTask<Void, Void, Token> {

		private AppDetail appDetail;

		public GetTokenAndStartTask(AppDetail appDetail) {
			this.appDetail = appDetail;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertUtil.showText(context, "正在进入应用...");
		}

		@Override
		protected Token doInBackground(Void... params) {
			AccountDaoImpl mAccountDaoImpl = new AccountDaoImpl(context);
			Account curUserAccount = null;
			// If several stored accounts match the logged-in user id, the last one wins; with no
			// match, token stays null and login fails.
			List<Account> accounts = mAccountDaoImpl.find();
			if (accounts != null) {
				for (Account account : accounts) {
					if (account != null
							&& account.userid == ChmobileApplication.mUser.id) {
						curUserAccount = account;
					}
				}
			}
			Token token = null;
			try {
				token = curUserAccount != null ? getApi()
						.getOAuth2AccessTokenForOtherApp(context,
								curUserAccount.username,
								curUserAccount.getPasswords(),
								curUserAccount.usertype, appDetail.appKey, appDetail.appSecret) : null;
			} catch (ClientException e) {
			}
			return token;
		}

		@Override
		protected void onPostExecute(Token result) {
			super.onPostExecute(result);
			if (result != null) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				// The target app receives the access token as the "token" extra.
				intent.putExtra("token", result.getToken());
				try {
					PackageInfo pi = context.getPackageManager()
							.getPackageInfo(appDetail.packageName, 0);
					// Resolves the package's ACTION_MAIN activities and launches the first one
					// returned, because the target component name is not known in advance.
					Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
					resolveIntent.setPackage(pi.packageName);
					List<ResolveInfo> apps = context.getPackageManager()
							.queryIntentActivities(resolveIntent, 0);
					ResolveInfo ri = apps.iterator().next();
					if (ri != null) {
						String packageName = ri.activityInfo.packageName;
						String className = ri.activityInfo.name;
						ComponentName cn = new ComponentName(packageName,
								className);
						intent.setComponent(cn);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				} catch (PackageManager.NameNotFoundException e) {
					// A package uninstalled after the installed check lands here and shows the
					// same failure message.
					AlertUtil.showText(context, "应用登录失败");
				}
			} else {
				AlertUtil.showText(context, "应用登录失败");
			}
		}
	}
}
