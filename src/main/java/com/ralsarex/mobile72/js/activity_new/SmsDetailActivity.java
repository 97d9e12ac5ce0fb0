/*
 * Shows one message passed in the intent under "sms_detail", reading it as a RecvBox, SendBox or
 * FavBox depending on the "msg_type" extra, and hides the reply and favorite buttons where they do
 * not apply. Reply and forward both open WriteSmsActivity: reply passes the sender and a send type
 * from getReplyType, and forward passes only the displayed text and a send type. Favoriting runs
 * favsmstask in the background with the inbox record's fields. The task shows the shared progress
 * dialog while it runs and closes the screen on success. The single task field is cancelled before
 * each new favorite request and in onDestroy.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.SendBox;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.telnenix.api.school.android.ClientException;

public class SmsDetailActivity extends BaseActivity2 {

	private RecvBox recv;
	private SendBox send;
	private FavBox fav;
	private TextView contact_label, contact_name, sms_content, smstime;
	private View smsfav_btn,smsreply_btn,smsforward_btn;
	/**
	 * Read from the "sms_type" extra (0 when absent) and used only by getReplyType.
	 */
	private int smsType;
	private int msgType; // 1 收件箱 2 发件箱 3 收藏箱
	/**
	 * Holds the latest favorite request so it can be cancelled before a new one starts and when
	 * the activity is destroyed.
	 */
	private AsyncTask<?, ?, ?> task;
	private Button titlebtn_cancel;

	public SmsDetailActivity(){
		// The final field must be assigned here; its value 1 matches the only custom case handled
		// in onCreateDialog.
		DIALOG_FORWARD_QUERYTYPE = 1;
	}
	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_sms_detail);
	}

	@Override
	protected void initView() {
		smstime = (TextView) findViewById(R.id.smstime);
		smsreply_btn = findViewById(R.id.smsreply_btn);
		smsfav_btn = findViewById(R.id.smsfav_btn);
		smsforward_btn = findViewById(R.id.smsforward_btn);
		contact_label = (TextView) findViewById(R.id.contact_label);
		titlebtn_cancel = (Button)findViewById(R.id.back);
		contact_name = (TextView) findViewById(R.id.contact_name);
		sms_content = (TextView) findViewById(R.id.sms_content);
	}

	@Override
	protected void setView() {
		smsreply_btn.setOnClickListener(this);
		titlebtn_cancel.setOnClickListener(this);
		smsforward_btn.setOnClickListener(this);
		smsfav_btn.setOnClickListener(this);
	}

	@Override
	protected void getData() {
	    Intent intent = getIntent();
	    if (intent != null) {
	        smsType = intent.getIntExtra("sms_type", 0);
	        msgType = intent.getIntExtra("msg_type", 0);
	        // Exactly one of recv, send or fav is filled for msg_type 1, 2 or 3; any other value
	        // leaves all three null and the labels unset.
	        switch (msgType) {
	        case 1:
	            recv = (RecvBox)intent.getSerializableExtra("sms_detail");
	            contact_label.setText("发件人:");
	            sms_content.setText(recv.content);
	            contact_name.setText(recv.sendername);
	            smstime.setText(recv.timestamp);
	            // A sender id of "0", null or empty means there is no one to reply to, so the
	            // reply button is removed.
	            if ("0".equals(recv.senderid) || recv.senderid == null || "".equals(recv.senderid)) {
	                smsreply_btn.setVisibility(View.GONE);
	            }
	            break;
	        case 2:
	            send = (SendBox)intent.getSerializableExtra("sms_detail");
	            contact_label.setText("收件人:");
                sms_content.setText(send.content);
                contact_name.setText(send.receiver);
                smstime.setText(send.timestamp);
                // Sent messages can be neither replied to nor favorited, so only forwarding
                // remains.
                smsreply_btn.setVisibility(View.GONE);
                smsfav_btn.setVisibility(View.GONE);
	            break;
	        case 3:
                fav = (FavBox)intent.getSerializableExtra("sms_detail");
                // A message opened from the favorites box is already favorited.
                smsfav_btn.setVisibility(View.GONE);
                contact_label.setText("发件人:");
                sms_content.setText(fav.content);
                contact_name.setText(fav.sendername);
                smstime.setText(fav.timestamp);
                break;
	        }
	    }
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.smsreply_btn) {
		    Intent replyin = new Intent(context, WriteSmsActivity.class);
		    replyin.putExtra("send_type", getReplyType());
		    // For a sent message the reply button is hidden, so this branch pair only covers the
		    // inbox and favorites cases.
		    if (msgType == 1 && recv != null) {
	            replyin.putExtra("reply_name", recv.sendername);
	            replyin.putExtra("reply_id", recv.senderid);
                replyin.putExtra("msg_id", recv.msg_id);
		    } else if (msgType == 3 && fav != null) {
	            replyin.putExtra("reply_name", fav.sendername);
	            replyin.putExtra("reply_id", fav.senderid);
	            replyin.putExtra("msg_id", fav.msg_id);
		    }
		    startActivity(replyin);
		} else if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.smsfav_btn) {// 收藏短信
			// The favorite button stays visible only when msg_type is neither 2 nor 3, so recv is
			// the record to save.
			CleanUtil.cancelTask(task);
			if (recv != null) {
				task = new favsmstask().execute();
			}
		} else if(v.getId() == R.id.smsforward_btn ) {
		    // Users whose type is not 1 forward with send type 1 directly; type 1 users first pick
		    // a type from the dialog.
		    if(ChmobileApplication.mUser.type != 1){
		        forwardsms(1);
		    }else{
		        showDialog(DIALOG_FORWARD_QUERYTYPE);
		    }
		}
	}
	
	// 回复的发送类型取决于用户类型和短信类型
	private int getReplyType() {
	    // Example: a type 1 user replying to a message with sms_type 1 gets 6, with any other
	    // sms_type gets 2, and every other user gets 5.
	    return ChmobileApplication.mUser.type == 1 ? 
	            (smsType == 1 ? 6 : 2) : 
	            5;
	}

	private final int DIALOG_FORWARD_QUERYTYPE;
	@Override
	protected Dialog onCreateDialog(int id) {
		System.out.print("!!!!!!!!!!!!!!!!!!!!");
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this).setTitle("选择短信类型")
					.setItems(getResources().getStringArray(R.array.query_type),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									System.out.print("!!!!!!!!!!!!!!!!!!!!");
									// The query_type labels and send_type_id values are matched by
									// index, so tapping the third label parses the third id string
									// into the send type.
									int type = Integer.parseInt(getResources()
											.getStringArray(
													R.array.send_type_id)[which]);
									forwardsms(type);
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void forwardsms(int sendType) {
		// Carries only the text on screen, so the composer starts with the content and no
		// recipient.
		Intent forwardin = new Intent(context, WriteSmsActivity.class);
		forwardin.putExtra("send_type", sendType);
		forwardin.putExtra("content", sms_content.getText().toString());
		startActivity(forwardin);
	}
	
	@Override
	protected void onDestroy() {
		// Prevents a favorite request that is still running from updating or finishing an activity
		// that is already gone.
		CleanUtil.cancelTask(task);
		super.onDestroy();
	}
	
	private class favsmstask extends AsyncTask<Void, Void, Result> {

		@Override
		protected Result doInBackground(Void... params) {
			Result result = null;
			try {
				// Every field sent to the server comes from recv, which the click handler checks
				// for null before starting the task.
				result = ChmobileApplication.client.addSMSFav(SmsDetailActivity.this, recv.msg_id,
						recv.msg_type, recv.senderid, recv.sendername,
						recv.content, recv.timestamp, recv.student_id);
			} catch (ClientException e) {
				doError(e);
				// Returning null makes onPostExecute show the generic failure message after
				// doError has handled the exception.
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
		    // Closes the progress dialog opened in onPreExecute, whatever the outcome.
		    mProgressDialog.dismiss();
		    if(result != null) {
		        // A result code of 1 means the server accepted the favorite; any other code shows
		        // the server's desc text.
		        if(result != null && result.result == 1) {
                    AlertUtil.showText(SmsDetailActivity.this, "收藏成功!");
                    finish();
                } else {
                    AlertUtil.showText(SmsDetailActivity.this, result.desc);
                }
		    } else {
		        AlertUtil.showText(SmsDetailActivity.this, "收藏失败");
		    }
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}
	}
}
