/*
 * Serves as the entry screen of the messaging section. start_type from the Intent sets the title
 * and the send type passed to WriteSmsActivity. Row taps open the inbox, outbox or starred list
 * (msg_type 1, 2 or 3), or the drafts, each with that start type. Tapping the search field enters
 * a search mode tracked by isSearchMode; the IME search action opens SmsSearchActivity, and either
 * back or cancel leaves search mode.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;

public class SmsActivity extends BaseActivity2 {
	private EditText etSearch;
	private boolean isSearchMode;
	private Button btnCancel;
	private int startType = 0;	//进入解析类别
	private int sendMsgType = 0;//写信类别
	
	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_sms_guide);
	}

	@Override
	protected void initParmas() {
		// start_type 2 gives send type 2; any other value gives send type 3 for users of type 1
		// and 1 for everyone else.
		startType = getIntent().getIntExtra("start_type", 0);
		if(startType == 2){
			sendMsgType = 2;
		}else{
			if(ChmobileApplication.mUser.type == 1){
				sendMsgType = 3;
			}else{
				sendMsgType = 1;
			}
		}
	}

	@Override
	protected void initView() {
		etSearch = (EditText) findViewById(R.id.content);
		btnCancel = (Button) findViewById(R.id.cancel);
	}

	@Override
	protected void setView() {
		etSearch.setOnEditorActionListener(onEditorActionListener);
		String title = "";
		// The title follows the same branches as sendMsgType in initParmas, so the two must be
		// changed together.
		if(startType == 2){
			title = "办公短信";
		}else{
			if(ChmobileApplication.mUser.type == 1){
				title = "家长来信";
			}else{
				title = "老师来信";
			}
		}
		((TextView)findViewById(R.id.title)).setText(title);
		AppUtils.setOnClickForViews(this, new int[] {
				R.id.back, R.id.write_sms, R.id.rl_sjx, R.id.rl_fjx, R.id.rl_cgx,R.id.rl_scj,
				R.id.content, R.id.cancel }, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Tapping the search field enters search mode and shows the cancel button.
		case R.id.content:
			isSearchMode = true;
			etSearch.requestFocus();
			btnCancel.setVisibility(View.VISIBLE);
			break;
		case R.id.cancel:
			leaveSearchMode();
			break;
		case R.id.write_sms:
			startActivity(new Intent(context, WriteSmsActivity.class).putExtra("send_type", sendMsgType));
			break;
		case R.id.rl_sjx:
			//收件箱
			startActivity(new Intent(context, SmsListActivity.class).putExtra("sms_type", startType).putExtra("msg_type", 1));
			break;
		case R.id.rl_fjx:
			//发件箱
			startActivity(new Intent(context, SmsListActivity.class).putExtra("sms_type", startType).putExtra("msg_type", 2));
			break;
		case R.id.rl_cgx:
			//草稿箱
			startActivity(new Intent(context, SmsDraftActivity.class).putExtra("start_type", startType));
			break;
		case R.id.rl_scj:
			//星标箱
			startActivity(new Intent(context, SmsListActivity.class).putExtra("sms_type", startType).putExtra("msg_type", 3));
			break;
		default:
			break;
		}
	}
	
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// Blank or whitespace-only input only shows a toast; otherwise the untrimmed text
				// is sent as the keyword.
				if (etSearch.getText().toString().trim().length() == 0) {
					AlertUtil.showText(context, "搜索内容不能为空");
				} else {
					startActivity(new Intent(context, SmsSearchActivity.class).putExtra("start_type", startType)
							.putExtra("keyword", etSearch.getText().toString()));
				}
			}
			// Returning true for every action means the editor's default handling never runs.
			return true;
		}
	};

	/**
	 * 退出搜索模式
	 */
	private void leaveSearchMode() {
		// Clears the flag, hides the cancel button and the soft keyboard, and empties the field.
		isSearchMode = false;
		btnCancel.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		etSearch.setText("");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean cancel = false;
		// Back in search mode only leaves search mode and consumes the key; any other key, or back
		// outside search mode, goes to the normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isSearchMode == true) {
			leaveSearchMode();
			cancel = true;
		} else {
			cancel = super.onKeyDown(keyCode, event);
		}
		return cancel;
	}
}
