/*
 * Lets the user compose and send a message to chosen contacts: a fresh message, a reply, a
 * forward, or one resumed from a saved SmsDraft. initParmas fills the recipient and reply state
 * from a draft extra or from separate intent extras. setView then shapes the screen from that
 * state, and onClick routes taps to contact picking, the timer dialog or sendsms. Contacts come
 * back through onActivityResult, and sending runs SendSmsTask off the main thread, closing the
 * screen on success and deleting the draft it came from. Leaving with text present, by button or
 * back key, offers to save the text as a draft through saveDraft.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.SmsDraftDaoImpl;
import com.ralsarex.mobile72.js.data.model.SmsDraft;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.widget.DateTimePickerDialog;

public class WriteSmsActivity extends BaseActivity2 {
	/**
	 * Request code for SelectContactGroupActivity; onActivityResult only accepts results that
	 * carry it.
	 */
	private final int REQUEST_GET_CONTACTORS = 1;
	/**
	 * Both arrays are indexed by sendType-1, so sendType must be 1 to 6: sendType 3 picks the
	 * third title and server code 14, while modes 5 and 6 share one title.
	 */
	private final String[] titleStrs = {"发短信","发办公短信","发作业","发通知","回复","回复"};
	private final int[] sendTypeparams = {8,1,14,2,6,7};
	/**
	 * Screen mode, taken from the draft or from the send_type extra and stored back into saved
	 * drafts; the server gets the mapped code, not this value.
	 */
	private int sendType;
	/**
	 * Recipient count; sendsms refuses to send while it is zero or below. It is set to 1 for
	 * replies, from the picker result, or from a draft.
	 */
	private int contactorNum;
	private String contactorNames;
	private String contactorIds;
	private TextView tvContactNames;
	private EditText etContent;
	private long replyMsgId;
	private String replyName;
	private String forwardContent;
	private CheckBox cbJzzc;
	/**
	 * Non-null only when opened from a saved draft; its row is deleted after a successful send or
	 * when a replacement draft is saved.
	 */
	private SmsDraft draft;
	private SmsDraftDaoImpl draftDaoImpl;
	private Button btnTime;
	private DateTimePickerDialog dateTimePicKDialog;
	/**
	 * Latest SendSmsTask, cancelled before a new one starts.
	 */
	private AsyncTask<?, ?, ?> task;
	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_write_sms);
	}

	@Override
	protected void initParmas() {
		draftDaoImpl = new SmsDraftDaoImpl(context);
		// A draft extra takes priority over all other extras, including content, so a resumed
		// draft never enters forward mode.
		draft = (SmsDraft) getIntent().getSerializableExtra("draft");
		if(draft != null){
			sendType = draft.sendType;
			contactorNum = draft.num;
			contactorNames = draft.receiverNames;
			contactorIds = draft.receiverIds;
			replyMsgId = draft.replyMsgId;
			replyName = draft.replyName;
		}else{
			sendType = getIntent().getIntExtra("send_type", 0);
			// Reply modes fix one recipient, the reply_id, and remember the message replied to;
			// msg_id defaults to 0 when missing.
			if(sendType == 5 || sendType == 6){//回复
				contactorNum = 1;
				contactorIds = getIntent().getStringExtra("reply_id");
				replyName = getIntent().getStringExtra("reply_name");
				replyMsgId = getIntent().getLongExtra("msg_id", 0);
			}
			// Mode 2 becomes a reply only when a non-zero msg_id arrives; otherwise the user picks
			// contacts as usual.
			if(sendType == 2){
				replyMsgId = getIntent().getLongExtra("msg_id", 0);
				if(replyMsgId !=0){
					contactorNum = 1;
					contactorIds = getIntent().getStringExtra("reply_id");
					replyName = getIntent().getStringExtra("reply_name");
				}
			}
			// A non-null content extra switches setView into forward mode.
			forwardContent = getIntent().getStringExtra("content");
		}
		
	}

	@Override
	protected void initView() {
		tvContactNames = (TextView) findViewById(R.id.contact_name);
		etContent = (EditText) findViewById(R.id.sms_edit);
		cbJzzc = (CheckBox) findViewById(R.id.cb_jzzc);
		btnTime = (Button) findViewById(R.id.time);
	}

	@Override
	protected void setView() {
		if(draft != null){
			cbJzzc.setChecked(draft.jzzcCb == 1);
			etContent.setText(draft.content);
			btnTime.setText(draft.timing);
			tvContactNames.setText(draft.receiverNames);
		}
		((TextView)findViewById(R.id.title)).setText(titleStrs[sendType-1]);
		// For users whose type is not 1, the jzzc row is hidden but keeps its space (INVISIBLE),
		// while the timer button is removed from the layout (GONE).
		if(ChmobileApplication.mUser.type != 1){
			findViewById(R.id.ll_jzzc).setVisibility(View.INVISIBLE);
			findViewById(R.id.sms_timer_btn).setVisibility(View.GONE);
		}
		if(sendType == 2){//通知
			
			findViewById(R.id.ll_jzzc).setVisibility(View.INVISIBLE);
		}
		// Any non-zero replyMsgId, from extras or a draft, locks the recipient: the contact row is
		// made unclickable and gets no listener, so the picker can't replace the reply target.
		if(replyMsgId != 0){//回复
			tvContactNames.setText(replyName);
			findViewById(R.id.sms_timer_btn).setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_jzzc).setVisibility(View.INVISIBLE);
			findViewById(R.id.rl_contacts).setClickable(false);
			((TextView)findViewById(R.id.title)).setText("回复");
			// Replies and forwards cap input at 140 characters; in the forward branch the filter
			// is set before setText so the forwarded text passes through it too.
			etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
		}else{
			findViewById(R.id.rl_contacts).setOnClickListener(this);
		}
		if(forwardContent != null){
			findViewById(R.id.sms_timer_btn).setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_jzzc).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.title)).setText("转发");
			etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
			etContent.setText(forwardContent);
		}
		// The back, send, jzzc row and timer views all route to onClick below; the contact row was
		// wired above, and only outside reply mode.
		AppUtils.setOnClickForViews(this, new int[]{R.id.back,R.id.titlebtn_send,R.id.ll_jzzc,R.id.sms_timer_btn},
				this);
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back with any text asks about a draft instead of closing; onKeyDown applies the same
			// rule to the hardware key.
			if(etContent.getText().length() != 0){
				showSaveDraftDialog();
			}else
				finish();
			break;
		case R.id.titlebtn_send:
			sendsms();
			break;
		case R.id.sms_timer_btn:
			// The picker dialog is built once and reused, bound to the cb_dsfs checkbox and handed
			// btnTime, whose text is later sent as the timing value and saved in drafts.
			if (dateTimePicKDialog == null) {
				dateTimePicKDialog = new DateTimePickerDialog(WriteSmsActivity.this, R.style.customDialog); 
				dateTimePicKDialog.setCheckBox((CheckBox)findViewById(R.id.cb_dsfs));
			}
			dateTimePicKDialog.dateTimePicKDialog(btnTime, 0);
			break;
		case R.id.rl_contacts:
			Intent intent = new Intent(context, SelectContactGroupActivity.class);
			intent.putExtra("send_type", sendType);
			// In mode 1 the picker is asked for single selection.
			if(sendType ==1){
				intent.putExtra("multi_selectable", false);
			}
			startActivityForResult(intent, REQUEST_GET_CONTACTORS);
			break;
		case R.id.ll_jzzc:
			// Tapping the whole row toggles the checkbox; the case then falls through to default,
			// which only breaks.
			cbJzzc.setChecked(!cbJzzc.isChecked());
		default:
			break;
		}
		
	}
	private void sendsms(){
		// Checks recipients first, then non-empty text, before any network work; either failure
		// shows a toast and sends nothing.
		if(contactorNum <= 0){
			AlertUtil.showText(context, "请选择联系人");
			return;
		}
		if(TextUtils.isEmpty(etContent.getText().toString())){
			AlertUtil.showText(context, "不能发送空消息");
			return;
		}
		// Cancels any earlier send still held in task before starting the new one.
		CleanUtil.cancelTask(task);
		task=new SendSmsTask().execute();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the previous recipients untouched.
		if(requestCode == REQUEST_GET_CONTACTORS && resultCode == RESULT_OK){
			contactorNames = data.getStringExtra("contact_names");
			contactorNum = data.getIntExtra("num", 0);
			contactorIds = data.getStringExtra("ids");
			tvContactNames.setText(contactorNames);
		}
	}
	
	/**
	 * Runs the send off the main thread while the base class's progress dialog covers the screen;
	 * a null Result stands for any exception.
	 */
	private class SendSmsTask extends AsyncTask<Void, Void, com.ralsarex.mobile72.js.data.model.Result>{

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected com.ralsarex.mobile72.js.data.model.Result doInBackground(
				Void... params) {
			com.ralsarex.mobile72.js.data.model.Result result =null;
			try {
				long student_id = 0;
				// For user type 3, the first entry from getParentStudentInfo supplies the student
				// id; other users send 0.
				if(ChmobileApplication.mUser.type == 3){
					student_id = ChmobileApplication.client.getParentStudentInfo(context,ChmobileApplication.mUser.id).get(0).remote_id;
				}
				String content=etContent.getText().toString();
				System.out.print(content);
				// Reads the EditText, checkbox and button text from the background thread; the
				// reply id is 0 outside reply mode.
				result = ChmobileApplication.client.sendSMS(context, 0, contactorIds, etContent.getText().toString(), sendTypeparams[sendType-1], replyMsgId, cbJzzc.isChecked(), btnTime.getText().toString(),student_id);
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(
				com.ralsarex.mobile72.js.data.model.Result result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// Success is result code 1; any other code shows the server's desc text and keeps the
			// screen open so the user can retry.
			if(result != null){
				if(result.result == 1){
					// A draft that has just been sent is removed so it doesn't linger.
					if(draft != null){//从草稿过来的，发送成功把他删掉
						draftDaoImpl.delete(draft.get_id());
					}
					AlertUtil.showText(context, "发送成功");
					finish();
				}else{
					AlertUtil.showText(context, result.desc);
				}
			}else{
				AlertUtil.showText(context, "发送失败！");
			}
			
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With text present the back key asks first, as the back button does; with no text it
		// behaves as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(etContent.getText().length() != 0){
				showSaveDraftDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Both buttons share dialogOnclickListener below.
	 */
	private void showSaveDraftDialog(){
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("是否保存草稿并退出？")
		.setNegativeButton("取消", dialogOnclickListener)
		.setPositiveButton("确定", dialogOnclickListener)
		.create().show();
	}
	
	/**
	 * Only the positive button leaves, keeping what was written as a draft; the negative just
	 * closes the dialog.
	 */
	private DialogInterface.OnClickListener dialogOnclickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				saveDraft();
				finish();
				break;

			default:
				break;
			}
			
		}
	};
	/**
	 * Replaces rather than updates: the draft this screen was opened from is deleted, then a fresh
	 * row with the current state is inserted, so saving a resumed draft again leaves one row.
	 */
	private void saveDraft(){
		if(this.draft != null){
			draftDaoImpl.delete(draft.get_id());
		}
		SmsDraft draft = new SmsDraft();
		draft.timeStamp = System.currentTimeMillis();
		draft.account = ChmobileApplication.mUser.id;
		// startType is 2 for mode 2 and 1 for every other mode.
		draft.startType = sendType == 2 ?2:1;
		draft.sendType = sendType;
		draft.receiverIds = contactorIds;
		draft.num = contactorNum;
		draft.replyName = replyName;
		draft.receiverNames = contactorNames;
		draft.replyMsgId = replyMsgId;
		draft.content = etContent.getText().toString();
		draft.jzzcCb = cbJzzc.isChecked()?1:0;
		// The timer text is stored as shown on the button, and setView restores it there.
		draft.timing = btnTime.getText().toString();
		SmsDraftDaoImpl daoImpl = new SmsDraftDaoImpl(context);
		daoImpl.insert(draft);
	}
}
