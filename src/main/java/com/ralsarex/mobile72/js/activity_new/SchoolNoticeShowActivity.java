/*
 * Shows one school notice. initParmas reads the notice id from the launching intent and starts
 * GetSchoolNoticeDetailTask, which fetches the detail through the shared API off the main thread.
 * onPostExecute then writes the title, description and creation time into the text views looked up
 * in initView. The back button and the hardware back key both clear
 * SchoolNoticeListActivity.isSearch before finishing.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.SchoolNoticeDetail;
import com.telnenix.api.school.android.ClientException;

/**
 * 类描述： 通知详情界面
 */
public class SchoolNoticeShowActivity extends BaseActivity2 {
	private long notice_id;
	private TextView tvTitle, tvTime, tvContent;
	private Button backButton;

	private GetSchoolNoticeDetailTask getSchoolNoticeDetailTask;

	@Override
	protected void initParmas() {
		// If the extra is missing, notice_id defaults to 0 and the task still requests that id.
		notice_id = getIntent().getLongExtra("notice_id", 0);

		getSchoolNoticeDetailTask = new GetSchoolNoticeDetailTask();
		getSchoolNoticeDetailTask.execute();
	}

	@Override
	protected void setMainView() {
		super.setMainView();
		setContentView(R.layout.school_notice_show);
	}

	@Override
	protected void setView() {

	}

	@Override
	protected void initView() {
		super.initView();

		tvTitle = (TextView) findViewById(R.id.title);
		tvTime = (TextView) findViewById(R.id.datetime);
		tvContent = (TextView) findViewById(R.id.content);

		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SchoolNoticeListActivity.isSearch=false;
				finish();

			}
		});

	}

	public class GetSchoolNoticeDetailTask extends AsyncTask<Void, Void, SchoolNoticeDetail> {

		@Override
		protected SchoolNoticeDetail doInBackground(Void... params) {
			SchoolNoticeDetail gsnd = null;
			try {
				gsnd = getApi().getSchoolNoticeDetail(context, notice_id);
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return gsnd;
		}

		@Override
		protected void onPostExecute(SchoolNoticeDetail gsnd) {
			super.onPostExecute(gsnd);
			// A null result means the fetch failed, so the views keep whatever the layout gave
			// them.
			if (gsnd != null) {
				tvTitle.setText(gsnd.title);
				tvContent.setText(gsnd.description);
				tvTime.setText(gsnd.created_at);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			SchoolNoticeListActivity.isSearch=false;
			finish();
			break;
		default:
			break;
		}
		// Returns false for every key and never calls super, so only back is handled here.
		return false;
	}
}
