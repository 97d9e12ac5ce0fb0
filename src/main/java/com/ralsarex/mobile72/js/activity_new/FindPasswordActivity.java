/*
 * Runs a two-step password reset and then signs the user in. The first instance (step 1) takes a
 * role and an 11-character phone number and asks the server to send a code. It compares the code
 * the user types with the one the server returned and opens a second instance of this activity
 * with step 2. The second instance sends the new password through the same SubmitTask and, on
 * success, logs in with LoginAsyncTask. The phone number, code and role are static fields so that
 * they survive the move from the first instance to the second.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.AccountDaoImpl;
import com.ralsarex.mobile72.js.data.model.Account;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Token;

/**
 * 忘记密码
 */
public class FindPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	/** 发送验证码 */
	private static final int MSG_CONTROL_SEND = 22;

	/** 按钮 */
	private Button btnBack, btnNext, btnSendAgain, btnFinish;

	private TextView tvJiazhang, tvJiaoshi;

	/** 输入框 */
	private EditText etNum, etCheckNum, etNewPwd, etNewPwdAgain;

	private Context context;

	/**
	 * Static so that the second instance can read the phone number and code from step 1;
	 * retCheckNum holds the code the server returned and stays null until a send succeeds.
	 */
	private static String teleNum, retCheckNum, checkNum;

	/**
	 * Chooses the layout, the views and the server call (1 or 2); any other value from the intent
	 * sets no layout.
	 */
	private int step = 1;

	private String newPwd;

	private static int userType = 3;

	protected ProgressDialog mProgressDialog;

	/**
	 * Shared by both steps so that one request runs at a time; onKeyDown cancels it when back is
	 * pressed.
	 */
	private static AsyncTask<Void, Void, Result> task;

	private static AsyncTask<Void, Void, User> loginTask;

	/**
	 * Converts dp to pixels with the screen density; for example, density 2.0 and 134 dp give 268
	 * px.
	 */
	private int getPx(final int dp) {
		return (int) (getResources().getDisplayMetrics().density * dp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The step comes from the intent; onClick starts a new instance with "step" set to 2.
		step = getIntent().getIntExtra("step", 1);
		context = this;
		setMainView();
		initView();
		setView();
	}

	private void setMainView() {
		switch (step) {
		case 1:
			// Each fresh step 1 resets the role to 3 until the user taps a role.
			userType = 3;
			setContentView(R.layout.find_pwd_layout);
			break;
		case 2:
			setContentView(R.layout.find_pwd_layout_3);
			break;

		default:
			break;
		}
	}

	private void initView() {

		// Both tasks share this dialog, so it is created once per instance.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		btnBack = (Button) findViewById(R.id.back_button);
		// Only the views of the current layout exist, so the other step's fields stay null and
		// only this step's listeners are set in setView.
		switch (step) {
		case 1:
			btnNext = (Button) findViewById(R.id.next);
			tvJiazhang = (TextView) findViewById(R.id.jiazhang);
			tvJiaoshi = (TextView) findViewById(R.id.jiaoshi);
			etNum = (EditText) findViewById(R.id.tele_num);
			etCheckNum = (EditText) findViewById(R.id.check_num);
			btnSendAgain = (Button) findViewById(R.id.send_again);
			break;
		case 2:
			etNewPwd = (EditText) findViewById(R.id.new_pwd);
			etNewPwdAgain = (EditText) findViewById(R.id.new_pwd_again);
			btnFinish = (Button) findViewById(R.id.finish);
			break;
		}
	}

	private void setView() {
		btnBack.setOnClickListener(this);
		switch (step) {
		case 1:
			btnNext.setOnClickListener(this);
			tvJiazhang.setOnClickListener(this);
			tvJiaoshi.setOnClickListener(this);
			btnNext.setOnClickListener(this);
			btnSendAgain.setOnClickListener(this);
			break;
		case 2:
			btnFinish.setOnClickListener(this);
			break;
		}
	}

	// 设置身份
	private void setRole(int userType) {
		// 0: 老师，1:家长
		if (String.valueOf(userType).equals(
				getResources().getStringArray(R.array.loginRoleId)[0])) {
			// The role equal to the first loginRoleId entry gets the green background; the other
			// label is cleared, and the else branch mirrors this.
			tvJiaoshi.setBackgroundResource(R.drawable.yxt_user_jiazhang_green);
			tvJiaoshi.setTextColor(0xffffffff);
			tvJiazhang.setTextColor(0xff99cc33);
			tvJiazhang.setBackgroundResource(0);
		} else {
			tvJiaoshi.setBackgroundResource(0);
			tvJiazhang.setBackgroundResource(R.drawable.yxt_user_teacher_green);
			tvJiaoshi.setTextColor(0xff99cc33);
			tvJiazhang.setTextColor(0xffffffff);
		}
	}

	@Override
	public void onClick(View v) {
		String[] ps = getResources().getStringArray(R.array.loginRoleId);
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.jiazhang:
			// The role is parsed from the resource array, so those entries must be integer strings
			// or parseInt throws.
			userType = Integer.parseInt(ps[1]);
			setRole(userType);
			break;
		case R.id.jiaoshi:
			userType = Integer.parseInt(ps[0]);
			setRole(userType);
			break;
		case R.id.send_again:
			// Accepts exactly 11 characters; the content itself is not checked.
			if (etNum.getText().length() != 11) {
				Toast.makeText(context, "输入手机号码长度出错", Toast.LENGTH_SHORT)
						.show();
				break;
			}

			teleNum = etNum.getText().toString();

			// A new send starts only when no task is running; the countdown thread and the request
			// start together.
			if ((task != null)
					&& (task.getStatus() != AsyncTask.Status.FINISHED)) {
				Toast.makeText(context, "正在发送中...", Toast.LENGTH_SHORT).show();
			} else {
				new ThreadForControlSend().start();
				task = new SubmitTask().execute();
			}
			break;
		case R.id.next:
			if (etCheckNum.getText().length() == 0) {
				Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			checkNum = etCheckNum.getText().toString();
			// Compares the typed code with the one stored after the server reply, ignoring case;
			// before any successful send the check fails.
			if (checkCode(checkNum)) {
				Intent intent = new Intent(context, FindPasswordActivity.class);
				intent.putExtra("step", 2);
				startActivity(intent);
			} else {
				AlertUtil.showText(context, "验证码超时或错误,请尝试重新发送");
			}
			break;
		case R.id.finish:
			newPwd = etNewPwd.getText().toString();
			// Only the length, 6 to 15, is enforced here.
			if (newPwd.length() < 6 || newPwd.length() > 15) {
				Toast.makeText(context, "密码为6-15位的数字与字母的组合",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (!etNewPwd.getText().toString()
					.equals(etNewPwdAgain.getText().toString())) {
				Toast.makeText(context, "两次输入的密码不同", Toast.LENGTH_SHORT).show();
				break;
			}
			// Because step is 2 in this instance, SubmitTask calls setNewPwd with the static
			// number and code from step 1.
			task = new SubmitTask().execute();
			break;
		default:
			break;
		}

	}

	// 60秒倒计时，每秒通知一次界面
	private class ThreadForControlSend extends Thread {
		public ThreadForControlSend() {
			super(new Runnable() {
				public void run() {
					// Sleeps one second before each message, so 61 messages arrive: 60 down to 1
					// lock the button and show the count, and the final 0 unlocks it about 61
					// seconds after the tap.
					for (int i = 60; i > -1; i--) {
						Message msg = Message.obtain();
						msg.what = MSG_CONTROL_SEND;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						msg.arg1 = i;
						handler.sendMessage(msg);
					}
				}
			});
		}
	}

	/**
	 * Created on the main thread, so the countdown thread's messages change the button on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == MSG_CONTROL_SEND) {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) btnSendAgain
						.getLayoutParams();
				// While counting, the button is widened to 134 dp to fit the longer text; at 0 it
				// returns to 110 dp.
				if (msg.arg1 != 0) {
					layoutParams.width = getPx(134);
					btnSendAgain.setLayoutParams(layoutParams);
					btnSendAgain.invalidate();
					btnSendAgain.setText("重新发送验证码（" + msg.arg1 + "）");
					btnSendAgain.setEnabled(false);
				} else {
					layoutParams.width = getPx(110);
					btnSendAgain.setLayoutParams(layoutParams);
					btnSendAgain.invalidate();
					btnSendAgain.setText("发送验证码");
					btnSendAgain.setEnabled(true);
				}
			}
		}
	};

	private class SubmitTask extends AsyncTask<Void, Void, Result> {
		@Override
		protected Result doInBackground(Void... params) {
			Result result = null;
			try {
				switch (step) {
				case 1:
					// Step 1 requests a code for the role and number, and step 2 sends the new
					// password with the code.
					result = getApi().getCheckNum(context, userType, teleNum);
					break;
				case 2:
					result = getApi().setNewPwd(context, userType, teleNum,
							newPwd, checkNum);
					break;
				}
			} catch (ClientException e) {
				// A ClientException becomes null, which onPostExecute reports as a network
				// failure.
				result = null;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Result result) {
			mProgressDialog.dismiss();
			if (result != null) {
				// Only a result of 1 counts as success; otherwise the server's desc is shown.
				if (result.result == 1) {
					// 请求成功
					if (step == 1) {
						AlertUtil.showText(context, "发送成功");
						// The server's desc is kept as the expected code for checkCode.
						retCheckNum = result.desc;
					} else {
						AlertUtil.showText(context, result.desc);
						// Starts login unless a login task is already running.
						if (loginTask == null
								|| loginTask.getStatus() != AsyncTask.Status.RUNNING) {
							loginTask = new LoginAsyncTask().execute();
						}
					}

				} else {
					AlertUtil.showText(context, result.desc);
				}
			} else {
				AlertUtil.showText(context, "发送失败，请检查网络后尝试重新发送");
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back while the dialog is showing closes it and cancels the submit task instead of
		// leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			task.cancel(true);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private boolean checkCode(String checkCode) {
		boolean result = false;
		if (checkCode != null && retCheckNum != null
				&& checkCode.equalsIgnoreCase(retCheckNum)) {
			result = true;
		}
		return result;
	}

	private class LoginAsyncTask extends AsyncTask<Void, Void, User> {

		private Account account;

		public void browerHome() {
			SharedPreferences shared = getSharedPreferences(
					"guide_flow", MODE_PRIVATE);
			int count = shared.getInt("guide_flow", 0);
			Intent intent;
			// A stored count of 0, which is also the default, opens the guide; otherwise it opens
			// the home tabs. The activity then finishes.
			if (count == 0) {
				intent = new Intent(FindPasswordActivity.this,
						GuideActivity.class);
			} else {
				intent = new Intent(FindPasswordActivity.this,
						HomeTabActivity.class);
			}
			startActivity(intent);
			finish();
		}

		/**
		 * 获取访问令牌
		 * 
		 * @param account
		 *            账号
		 * @return
		 * @throws ClientException
		 */
		private Token getToken(Account account) throws ClientException {
			return ChmobileApplication.client
					.getOAuth2AccessToken(FindPasswordActivity.this,
							account.username, account.passwords,
							account.usertype);
		}

		private User getUser() throws ClientException {
			return ChmobileApplication.client
					.getUser(FindPasswordActivity.this);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在登录...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected User doInBackground(Void... params) {
			// Signs in with the number, the new password and the role from the earlier steps.
			account = new Account();
			account.username = teleNum;
			account.passwords = newPwd;
			account.usertype = userType;
			account.provinceshort = "JS_";
			User user = null;
			try {
				Token token = getToken(account);
				// The token is written to the files directory before the user request.
				FileUtil.saveToken(token, getFilesDir() + "/token");
				user = getUser();
			} catch (final ClientException e) {
				// Runs on the UI thread because doInBackground cannot show messages. Status 400
				// and 401 show an auth failure; 100, 404 and 500 show a network failure; 200 shows
				// nothing; other codes show the exception text.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (e.getStatusCode() == 401
								|| e.getStatusCode() == 400) {
							AlertUtil.showText(FindPasswordActivity.this,
									R.string.auth_failed);
						} else if (e.getStatusCode() == 100
								|| e.getStatusCode() == 500
								|| e.getStatusCode() == 404) {
							AlertUtil.showText(FindPasswordActivity.this,
									R.string.net_failed);
						} else if (e.getStatusCode() == 200) {

						} else {
							AlertUtil.showText(FindPasswordActivity.this,
									e.getMessage());
						}
					}
				});
			}
			// Null after any failure, so onPostExecute only dismisses the dialog.
			return user;
		}

		@Override
		protected void onPostExecute(User result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (result != null) {
				// Users of type 2 are refused, and nothing is saved.
				if (result.type == 2) {
					AlertUtil.showText(FindPasswordActivity.this,
							"学生用户无权限登录客户端！");
				} else {
					ChmobileApplication.mUser = result;
					FileUtil.saveUser(result, getFilesDir() + "/user");
					// Fills the account from the server's user before saving: its id, the encoded
					// password and the server's type.
					account.userid = result.id;
					account.setPasswordsencode();
					account.usertype = result.type;
					AccountDaoImpl accountdao = new AccountDaoImpl(
							FindPasswordActivity.this);
					// One row per userid: insert if none exists, otherwise update.
					if (!accountdao.isExist(
							"select * from account where userid = ?",
							new String[] { String.valueOf(result.id) })) {
						accountdao.insert(account);
					} else
						accountdao.update(account);
					browerHome();
				}
			}
		}
	}
}
