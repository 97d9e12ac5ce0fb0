/*
 * Shows a styled offer title and a button. Pressing the button reads the signed-in user's dn into
 * phoneId and starts ThirdDESTask unless one is still running. The task asks the application
 * client for an encoded form of that number off the main thread. It then opens an external web
 * page through ACTION_VIEW with the result as the ph query parameter. If the call fails or returns
 * null, nothing visible happens.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.util.CleanUtil;

/**
 * 取免费流量
 */
public class GetFlowActivity extends Activity {
	private Button getflowbtn;
	private WebView webview;
	private SpannableString ss;
	private TextView flowtitle;
	private String phoneId;
	/**
	 * Holds the last lookup, so a tap starts a new one only when CleanUtil reports this one
	 * finished.
	 */
	AsyncTask<?, ?, ?> thirdDESTask;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_getflow);
		flowtitle= (TextView) this.findViewById(R.id.flowtitle);
		getflowbtn = (Button) this.findViewById(R.id.getflowbtn);
		getflowbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				   phoneId=ChmobileApplication.mUser.dn;
					if (CleanUtil.isAsynctaskFinished(thirdDESTask)) {
						thirdDESTask = new ThirdDESTask().execute();
					}
			}
		});
		setTetile();
	}
	/**
	 * 一个TextView显示不同的样式
	 */
	private void setTetile() {
		 // The span offsets depend on this exact 23-character text: 0–6 is the first line, 6–18
		 // the first newline plus the second line, and 18–23 the second newline plus the last
		 // line. Changing the wording means recomputing every offset, or setSpan throws when an
		 // end passes the length.
		 ss =new SpannableString("10M流量包"+"\n"+"升级至新版校讯通客户端"+"\n"+"即可领取");
		 ss.setSpan(new AbsoluteSizeSpan(50), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 ss.setSpan(new AbsoluteSizeSpan(30), 6, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 ss.setSpan(new AbsoluteSizeSpan(40), 18,23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 // The color spans split the first line at 3, separating "10M" from the rest, and the
		 // second span range at 10, independently of the size spans above.
		 ss.setSpan(new ForegroundColorSpan(0xFFFF830A), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	     ss.setSpan(new ForegroundColorSpan(0xFF155AB8), 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	     ss.setSpan(new ForegroundColorSpan(0xFF53AEE5), 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	     ss.setSpan(new ForegroundColorSpan(0xFF155AB8), 10, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	     ss.setSpan(new ForegroundColorSpan(0xFF53AEE5), 18, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 flowtitle.setText(ss);
		 // LinkMovementMethod only affects clickable spans, and the spans set here are all size
		 // and color spans.
		 flowtitle.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private class ThirdDESTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String des = null;
			try {
				des = ChmobileApplication.client.getPhoneIdDES(GetFlowActivity.this, phoneId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return des;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a non-null result opens the page, and the value is appended to the query
			// without further escaping.
			if (result != null) {
				String url = "http://wap.js.10086.cn/activity/134?ph="+ result;
				Uri uri = Uri.parse(url);
				Intent getflow = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(getflow);
			}
		}
	}

}
