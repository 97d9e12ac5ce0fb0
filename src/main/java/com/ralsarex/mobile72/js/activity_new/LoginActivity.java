/*
 * Runs the login screen: it fills the form from the last login saved in the "last_login_user"
 * preferences, and the role can be changed by tapping the jiaoshi or jiazhang icon or by picking a
 * saved account from a drop-down backed by the account table. doLogin starts a LoginAsyncTask,
 * which shows a progress dialog and fetches a token and then the user on a background thread. The
 * task also starts a ten-second watchdog thread that can post message 10 to handler to cancel it.
 * On success the user is kept in ChmobileApplication.mUser and saved to a file and the account
 * table. browerHome then records the login and opens HomeTabActivity, and FetchPicTask refreshes
 * the cached start picture.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.CheckUpdateActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.AccountDaoImpl;
import com.ralsarex.mobile72.js.data.model.Account;
import com.ralsarex.mobile72.js.data.model.GetPicRet;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.umeng.update.UmengUpdateAgent;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Token;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends CheckUpdateActivity {

	private static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * Values last saved in "last_login_user", read in initParmas and copied into the fields by
	 * initView; after any successful login the stored password is gone, because browerHome removes
	 * it.
	 */
	private String defaultPwd;
	private String defaultUserName;
	private int defaultUserType;
	private EditText mUsernameView;
	private EditText mPasswordView;
	private Button mLoginBtn;
	private TextView mResetPwd;
	private ProgressDialog mPd;
	private PopupWindow mPopWin;
	/**
	 * Province prefix sent with every login; it is set to "JS_" in initView and again in
	 * updateWidge.
	 */
	private String mProvince;
	private String mRole;
	private ImageView ivJiaoshi, ivJiazhang;
	private ListView mAccountsView;
	private boolean mPaused;

	// 登录异步任务
	private LoginAsyncTask loginTask;
	/**
	 * Role id sent with the login; initParmas replaces the initial 3 with the stored user_type,
	 * and the role icons or a picked account change it later.
	 */
	private int usertype = 3;

	@Override
	protected void initParmas() {
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The update check is allowed on any network, not only Wi-Fi, and runs before the form is
		// built.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		checkversion(true);
		hasChecked = true;
		// 清除一键通讯录
		ChmobileApplication.jjhdContactorGroup.clear();
		ChmobileApplication.bgdxContactorGroup.clear();
		// The cached contact groups and temporary user list are static in ChmobileApplication, so
		// they are emptied here to keep an earlier session's data off this screen.
		ChmobileApplication.tmpUserList.clear();
		final SharedPreferences userPreferences = getSharedPreferences("last_login_user", MODE_PRIVATE);
		defaultUserName = userPreferences.getString("username", "");
		defaultPwd = userPreferences.getString("password", "");
		// The role defaults to 1 when no login has been saved yet.
		defaultUserType = userPreferences.getInt("user_type", 1);
		usertype = defaultUserType;
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_login);
	}

	@Override
	protected void initView() {
		// 账户填充数据
		mAccountsView = new ListView(this);
		mAccountsView.setBackgroundColor(Color.LTGRAY);
		mAccountsView.setAdapter(new AccountAdapter(this));
		// The popup wraps the account list; showPop sets its size before showing it under the
		// username field.
		mPopWin = new PopupWindow(mAccountsView);
		mPopWin.setTouchable(true);

		mUsernameView = (EditText) findViewById(R.id.input_username);
		mPasswordView = (EditText) findViewById(R.id.input_password);
		mUsernameView.setText(defaultUserName);
		mPasswordView.setText(defaultPwd);

		ivJiazhang = (ImageView) findViewById(R.id.jiazhang);
		ivJiaoshi = (ImageView) findViewById(R.id.jiaoshi);
		// Highlights the icon that matches the loaded role.
		setRole(usertype);

		mLoginBtn = (Button) findViewById(R.id.btn_login);
		mResetPwd = (TextView) findViewById(R.id.btn_resetpwd);

		mPd = new ProgressDialog(this);
		mPd.setTitle(R.string.dialog_title);
		mPd.setMessage(getString(R.string.login_task_checking));
		mPd.setCancelable(false);

		// Touching either field closes the account drop-down; returning false lets the EditText
		// still take focus and place the caret.
		mUsernameView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				mPopWin.dismiss();
				return false;
			}
		});

		mPasswordView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				mPopWin.dismiss();
				return false;
			}
		});

		mResetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class).putExtra("step", 1));
			}
		});
		mLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		ivJiazhang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Index 1 of loginRoleId is the role id for the jiazhang icon and index 0 is the
				// one for jiaoshi; setRole compares against index 0 to pick the highlight.
				String[] ps = getResources().getStringArray(R.array.loginRoleId);
				usertype = Integer.parseInt(ps[1]);
				setRole(usertype);
			}
		});
		ivJiaoshi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String[] ps = getResources().getStringArray(R.array.loginRoleId);
				usertype = Integer.parseInt(ps[0]);
				setRole(usertype);
			}
		});

		mProvince = "JS_";
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CleanUtil.cancelTask(loginTask);
		// Exceptions from dismissing the popup or the dialog are swallowed, so teardown always
		// completes.
		try {
			mPopWin.dismiss();
			mPd.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Only sleeps the running thread for 500 ms and prints an interrupt if one comes; it does
	 * nothing else.
	 */
	private class ShowPopRunnable implements Runnable {

		@Override
		public void run() {
			try {

				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Toggles the account drop-down: if it is showing, a call hides it; otherwise the call sizes
	 * it to the username field's measured width and anchors it below that field.
	 */
	private void showPop() {
		if (mPopWin.isShowing()) {
			mPopWin.dismiss();
		} else {
			int width = mUsernameView.getMeasuredWidth();
			mPopWin.setWidth(width);
			mPopWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopWin.showAsDropDown(mUsernameView);
		}
	}

	/**
	 * Fills the form and the role from a saved account picked in the drop-down, so the next
	 * doLogin sends that account's credentials and usertype.
	 */
	private void updateWidge(Account account) {
		mUsernameView.setText(account.username);
		mPasswordView.setText(account.getPasswords());
		mProvince = "JS_";
		usertype = account.usertype;
		setRole(usertype);
	}

	/**
	 * Compares the role id as text with the first loginRoleId entry: a match shows the jiaoshi
	 * icon green and the jiazhang icon white, and any other value gives the reverse.
	 */
	private void setRole(int userType) {
		if (String.valueOf(userType).equals(getResources().getStringArray(R.array.loginRoleId)[0])) {
			ivJiaoshi.setBackgroundResource(R.drawable.yxt_user_teacher_green);
			ivJiazhang.setBackgroundResource(R.drawable.yxt_user_jiazhang_white);
			((TextView) findViewById(R.id.tv_jiazhang)).setTextColor(0xff99cc33);
			((TextView) findViewById(R.id.tv_jiaoshi)).setTextColor(0xffffffff);
		} else {
			ivJiaoshi.setBackgroundResource(R.drawable.yxt_user_teacher_white);
			ivJiazhang.setBackgroundResource(R.drawable.yxt_user_jiazhang_green);
			((TextView) findViewById(R.id.tv_jiazhang)).setTextColor(0xffffffff);
			((TextView) findViewById(R.id.tv_jiaoshi)).setTextColor(0xff99cc33);
		}
	}

	/**
	 * Hides the keyboard, then stops at the first empty field with a message. Only when both
	 * fields are filled does it build an Account with the current usertype and province. It starts
	 * a new LoginAsyncTask and keeps it in loginTask, so the timeout handler and onDestroy can
	 * cancel it.
	 */
	private void doLogin() {
		closeSoftInputKeyBoard();
		String username = mUsernameView.getText().toString();
		String password = mPasswordView.getText().toString();
		if (TextUtils.isEmpty(username)) {
			AlertUtil.showText(this, R.string.username_cant_null);
		} else if (TextUtils.isEmpty(password)) {
			AlertUtil.showText(this, R.string.password_cant_null);
		} else {
			Account account = new Account();
			account.username = username;
			account.passwords = password;
			account.usertype = usertype;
			account.provinceshort = mProvince;
			loginTask = new LoginAsyncTask(account);
			loginTask.execute();
		}
	}

	/**
	 * Runs on the main thread and gets message 10 from the watchdog in LoginAsyncTask; it cancels
	 * the login, closes the progress dialog and reports a network timeout.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				// 延时连接10秒，关闭对话框
				if (loginTask != null) {
					loginTask.cancel(true);
				}
				mPd.dismiss();
				AlertUtil.showText(context, "网络连接超时！");
			}
		}
	};

	private class LoginAsyncTask extends AsyncTask<Void, Void, User> {

		private Account account;

		/**
		 * Each task has its own watchdog, started in doInBackground. It waits 10000 ms and posts
		 * message 10 only if the task has not reached FINISHED, so a login that completes in 3 s
		 * sends no timeout.
		 */
		private Thread timeThread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
				}
				if (getStatus() != AsyncTask.Status.FINISHED) {
					handler.sendEmptyMessage(10);
				}
			}
		});

		public LoginAsyncTask(Account account) {
			this.account = account;
		}

		@Override
		protected void onPreExecute() {
			if (mPd != null) {
				mPd.show();
			}
		}

		@Override
		protected User doInBackground(Void... params) {
			User user = null;
			try {
				timeThread.start();// 启动延时线程
				// The token is fetched and written to files/token before the user is fetched; a
				// ClientException skips the rest and leaves user null.
				Token token = getToken(account);
				FileUtil.saveToken(token, getFilesDir() + "/token");
				user = fetchUser();
			} catch (final ClientException e) {
				Log.e(TAG, e.getMessage(), e);
				// Messages must be shown on the UI thread; only status 400 or 401 shows the
				// auth-failed text, and any other status returns null with no message.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (e.getStatusCode() == 401 || e.getStatusCode() == 400) {
							AlertUtil.showText(LoginActivity.this, R.string.auth_failed);
						} else if (e.getStatusCode() == 100 || e.getStatusCode() == 500 || e.getStatusCode() == 404) {
						} else {
						}
					}
				});
			}
			return user;
		}

		@Override
		protected void onPostExecute(User result) {
			// The dialog is closed whether or not login worked; a null result just leaves the form
			// ready for another try.
			if (mPd != null) {
				mPd.dismiss();
			}
			if (result != null) {
				// Users whose type is 2 get a refusal message and are not stored or let in.
				if (result.type == 2) {
					AlertUtil.showText(LoginActivity.this, "学生用户无权限登录客户端！");
				} else {
					ChmobileApplication.mUser = result;
					FileUtil.saveUser(result, getFilesDir() + "/user");
					/* 判断db中是否存在当前用户数据,不存在则插入 */
					AccountDaoImpl accountdao = new AccountDaoImpl(LoginActivity.this);
					// Inserts only when no row has this user id, so logging in again with a known
					// account adds no duplicate; the new row takes the server's id and type and
					// goes through setPasswordsencode first.
					if (!accountdao.isExist("select * from account where userid = ?", new String[] { String.valueOf(result.id) })) {
						account.userid = result.id;
						account.setPasswordsencode();
						account.usertype = result.type;
						accountdao.insert(account);
					}
					// browerHome reads ChmobileApplication.mUser, so it must run after mUser is
					// set above; it finishes this activity, and the picture task started next
					// still runs, since an AsyncTask is not bound to the activity.
					browerHome();
					new FetchPicTask().execute();
				}
			}
		}
	}

	/**
	 * Asks the client for the start picture info in the background. If a pic_url comes back, a
	 * second task downloads the image into STA_PIC_FILE_NAME when needed and records its
	 * photo_time in the "start_pic" preferences.
	 */
	private class FetchPicTask extends AsyncTask<Void, Void, GetPicRet> {
		private SharedPreferences sPreferences;

		@Override
		protected GetPicRet doInBackground(Void... params) {

			try {
				return ChmobileApplication.client.getShowPic(LoginActivity.this, 1);
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return null;
		};

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Opened on the main thread here; the nested task reuses it both to read and to write
			// photo_time.
			sPreferences = getSharedPreferences("start_pic", Context.MODE_PRIVATE);

		}

		@Override
		protected void onPostExecute(final GetPicRet result) {

			super.onPostExecute(result);
			if (result == null || result.pic_url == null)
				return;

			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPostExecute(Boolean ret) {
					// photo_time is stored whenever the inner task returns true, which includes
					// the case where no download was needed.
					if (ret != null && ret) {
						SharedPreferences.Editor editor = sPreferences.edit();
						editor.putLong("photo_time", result.photo_time);
						editor.commit();
					}
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					File file = new File(STA_PIC_FILE_NAME);
					long photo_time = sPreferences.getLong("photo_time", 0);
					// Downloads when the file is missing or the server's photo_time is newer: with
					// 0 stored and 5 received it fetches; once 5 is stored, a later 5 is skipped
					// while the file exists.
					if (!file.exists() || photo_time < result.photo_time) {
						// 重新抓图片
						String url = TextUtil.encodeUrl(result.pic_url);
						HttpClient client = new DefaultHttpClient();
						HttpGet getRequest = new HttpGet(url);
						try {
							HttpResponse response = client.execute(getRequest);
							// A non-200 reply returns false, so photo_time stays old and the next
							// run tries again.
							if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
								return false;
							}
							HttpEntity entity = response.getEntity();
							if (entity != null) {
								if (file.exists()) {
									file.delete();
								}
								OutputStream outputStream = new FileOutputStream(file);
								InputStream inputStream = entity.getContent();
								inputStream = new SplashActivity.FlushedInputStream(inputStream);
								Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
								// The decoded bitmap is compressed again at quality 100: as PNG
								// when the URL ends in "png" in any case, as JPEG otherwise.
								Bitmap.CompressFormat compression = Bitmap.CompressFormat.JPEG;
								if (url.toLowerCase().endsWith("png")) {
									compression = Bitmap.CompressFormat.PNG;
								}
								bitmap.compress(compression, 100, outputStream);
								if (inputStream != null) {
									inputStream.close();
								}
								if (outputStream != null) {
									outputStream.flush();
									outputStream.close();
								}
								entity.consumeContent();
							}

						} catch (Exception e) {
							// Any failure returns false and leaves photo_time unchanged.
							Log.e("downStatPic", "error");
							return false;
						}
					}

					return true;
				}
			}.execute();
		}
	}

	private void closeSoftInputKeyBoard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The password field's window token is used; both fields are in the same window, so the
		// keyboard hides whichever field has focus.
		inputMethodManager.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);
	}

	private Token getToken(Account account) throws ClientException {
		// Logs in through the shared client with the entered name, password and role; a
		// ClientException passes up to doInBackground.
		return ChmobileApplication.client.getOAuth2AccessToken(this, account.username, account.passwords, account.usertype);
	}

	private User fetchUser() throws ClientException {
		return ChmobileApplication.client.getUser(this);
	}

	/**
	 * Lists every account row returned by AccountDaoImpl.find, loaded once at construction;
	 * requery reloads the rows and refreshes the list. Each row shows a username, and a click
	 * fills the form through updateWidge and closes the popup.
	 */
	private class AccountAdapter extends BaseAdapter {

		private List<Account> mAccounts = new ArrayList<Account>();
		private LayoutInflater mLayoutInflater;
		private AccountDaoImpl mAccountDaoImpl;
		private Context mContext;

		public AccountAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mAccountDaoImpl = new AccountDaoImpl(mContext);
			mAccounts.addAll(mAccountDaoImpl.find());
		}

		public void requery() {
			List<Account> accounts = mAccountDaoImpl.find();
			mAccounts.clear();
			mAccounts.addAll(accounts);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mAccounts.size();
		}

		@Override
		public Account getItem(int position) {
			return mAccounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used, so every item reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; the click listener is set again each time, so a reused row
			// acts on its current account.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.account_item, parent, false);
			}

			final Account account = getItem(position);
			TextView accountNameView = (TextView) convertView.findViewById(R.id.TextViewAccountName);
			accountNameView.setText(account.username);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateWidge(account);
					mPopWin.dismiss();
				}
			});

			return convertView;
		}
	}

	/**
	 * Saves the username and user_type and removes the password, so the next visit fills in the
	 * name and role with an empty password (the "" default). It then opens HomeTabActivity and
	 * finishes this screen, so back does not return to login.
	 */
	public void browerHome() {
		SharedPreferences userPreferences = getSharedPreferences("last_login_user", MODE_PRIVATE);
		SharedPreferences.Editor editor = userPreferences.edit();
		editor.putString("username", mUsernameView.getText().toString());
		editor.commit();
		editor.remove("password");
		editor.commit();
		editor.putInt("user_type", ChmobileApplication.mUser.type);
		editor.commit();

		getSharedPreferences("guide_flow", MODE_PRIVATE).getInt("guide_flow", 0);
		Intent intent = null;
		intent = new Intent(this, HomeTabActivity.class);
		startActivity(intent);
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open account drop-down; normal back handling runs only when the
		// drop-down is closed.
		if (keyCode == KeyEvent.KEYCODE_BACK && mPopWin.isShowing()) {
			mPopWin.dismiss();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
