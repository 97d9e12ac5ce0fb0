/*
 * Shows one message's title, send time and text, either from a message object passed in the intent
 * or, when opened from a push with isPush set, by fetching it by id in the background.
 * getIntentParams sets the layout and picks the source. setView fills the views only for the
 * passed-in message, while GetJGDetailContentTask fills them after the fetch, formatting the time
 * first. The cancel button closes the screen.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.XxzxMsg;
import com.ralsarex.mobile72.js.data.model.XxzxMsgPack;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.telnenix.api.school.android.ClientException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class XxzxDetailActivity extends BaseActivity2{
	/**
	 * Id fetched in push mode; 1111 is used when the extra is missing.
	 */
	private long message_id ; 
	private XxzxMsgPack msg;
	/**
	 * Picks the data source; both setView and onPostExecute check it, so only one path writes the
	 * views.
	 */
	private boolean isPush = false;
	private AsyncTask<?, ?, ?> getJGDetailContentTask;
	@Override
	protected void setMainView() {
	}
	@Override
	protected void getIntentParams() {
		super.getIntentParams();
		// The layout is set here, since setMainView is empty, and before the fetch task that later
		// writes into its views is started.
		setContentView(R.layout.xxzx_detail);
		isPush = getIntent().getBooleanExtra("isPush",false);
		if(isPush){
			message_id = getIntent().getLongExtra("message_id", 1111);
			// Starts a fetch only if no earlier one is still running.
			if(CleanUtil.isAsynctaskFinished(getJGDetailContentTask)){
				getJGDetailContentTask = new GetJGDetailContentTask().execute();
			}
		}else{
			msg = (XxzxMsgPack) getIntent().getSerializableExtra("message");
		}
	}
	@Override
	protected void setView() {
		findViewById(R.id.titlebtn_cancel).setOnClickListener(this);
		// In push mode the views stay as the layout left them until the fetch finishes.
		if(msg != null && !isPush){
			((TextView)findViewById(R.id.title)).setText(msg.message.msgTitle);
			((TextView)findViewById(R.id.time)).setText(msg.message.sendTime);
			((TextView)findViewById(R.id.content)).setText(msg.message.msgContent);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebtn_cancel:
			finish();
			break; 
		default:
			break;
		}
		
	}
	
	protected class GetJGDetailContentTask extends AsyncTask<Void, Void, XxzxMsg> {
		@Override
		protected XxzxMsg doInBackground(Void... params) {
			XxzxMsg jgMessageDetail = null;
			try {
				// A ClientException is printed and becomes null; onPostExecute then leaves the
				// views unchanged.
				jgMessageDetail = getApi().getJGMessageDetail(context, Long.toString(message_id));
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return jgMessageDetail;
		}
		@Override
		protected void onPostExecute(XxzxMsg result) {
			// Only the fetched sendTime is reformatted; a passed-in message's time is shown as it
			// came.
			if(isPush && result != null){
				((TextView)findViewById(R.id.title)).setText(result.msgTitle);
				((TextView)findViewById(R.id.time)).setText(dateFormat(result.sendTime));
				((TextView)findViewById(R.id.content)).setText(result.msgContent);
			}
		}
		private String dateFormat(String datatime){
	    	// Uses the deprecated Date(String) parser; input it cannot read is shown as it
	    	// arrived.
	    	Date date;
	    	try {
	    		date = new Date(datatime);
	    	} catch (IllegalArgumentException e) {
	    		return datatime;
	    	}
			// Reformats to year-month-day and hour:minute:second in the default locale and time
			// zone.
			DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");         //小写的mm表示的是分钟  
			return df1.format(date); 
	    }
		
	}

}
