/*
 * Shows one feedback thread, picked by an ID from the launching intent: the original question, its
 * reply, and a follow-up question with its reply. getIntentParams reads the ID and getData starts
 * GetFeedBackTask, which fetches the FeedBack on a worker thread into the shared feedBack field
 * and then fills the views, hiding each section that has no content. The add button opens a
 * FeedBackAppendDialog, whose send choice comes back through onClickActionSheet. That method runs
 * AppendFeedBackTask to post the follow-up and hides the button on success. Both tasks drive the
 * inherited mProgressDialog.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.FeedBack;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.widget.ActionSheet;
import com.ralsarex.mobile72.js.widget.FeedBackAppendDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class FeedBackMyShowActivity extends BaseActivity2 implements
	ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener, View.OnClickListener{
	
	private Button 		backButton;
	private Button 		addQuestionkButton;
	private ImageView 	imageView;
	private TextView 	addAnswerTextView;
	private TextView 	timeTextView1;
	private TextView 	timeTextView2;
	private TextView 	timeTextView3;
	private TextView 	addQuestionTextView;
	private TextView 	timeTextView4;
	private TextView 	timeTextView5;
	private RelativeLayout addQuestionLayout;
	private RelativeLayout addAnswerLayout;
	private RelativeLayout answerLayout;
	private TextView 	titleTextView;
	private TextView 	questionTextView;
	private TextView 	answerTextView;
	
	/**
	 * Kept in a field so onDestroy can pass it to CleanUtil.cancelTask.
	 */
	private GetFeedBackTask getFeedBackTask;
	/**
	 * Kept in a field so onClickActionSheet can see whether an earlier send is still running.
	 */
	private AppendFeedBackTask appendFeedBackTask;
	
	private long feedBackId; //反馈ID
	
	/**
	 * Intent extra key for the feedback ID; getIntentParams reads it with getLongExtra.
	 */
	protected static final String INTENT_PARAM_FEEDBACK_ID = "INTENT_PARAM_FEEDBACK_ID";
	
	/**
	 * Written by GetFeedBackTask.doInBackground and read in its onPostExecute; it stays null until
	 * a load succeeds, or if the API returns null.
	 */
	private FeedBack feedBack;
	

	@Override
	protected void setMainView() {
		super.setMainView();
		setContentView(R.layout.v2_feedback_my_show);
	}

	@Override
	protected void initView() {
		super.initView();
		titleTextView		= (TextView) findViewById(R.id.titleTextView);
		timeTextView1		= (TextView) findViewById(R.id.timeTextView1);
		questionTextView	= (TextView) findViewById(R.id.questionTextView);
		timeTextView2		= (TextView) findViewById(R.id.timeTextView2);
		answerTextView		= (TextView) findViewById(R.id.answerTextView);
		timeTextView3		= (TextView) findViewById(R.id.timeTextView3);
		addQuestionTextView	= (TextView) findViewById(R.id.addQuestionTextView);
		timeTextView4		= (TextView) findViewById(R.id.timeTextView4);
		addAnswerTextView	= (TextView) findViewById(R.id.addAnswerTextView);
		timeTextView5		= (TextView) findViewById(R.id.timeTextView5);
		imageView			= (ImageView) findViewById(R.id.imageView);
		
		addQuestionkButton	= (Button) findViewById(R.id.addQuestionkButton);
		backButton = (Button) findViewById(R.id.backButton);
		
		addQuestionLayout	= (RelativeLayout) findViewById(R.id.addQuestionLayout);
		addAnswerLayout		= (RelativeLayout) findViewById(R.id.addAnswerLayout);
		answerLayout		= (RelativeLayout) findViewById(R.id.answerLayout);
	}

	@Override
	protected void setView() {
		super.setView();
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addQuestionkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity is passed three times because it implements both
				// ActionSheet.OnActionSheetSelected and DialogInterface.OnCancelListener, so the
				// dialog's send result arrives in onClickActionSheet.
				new FeedBackAppendDialog().showSheet(FeedBackMyShowActivity.this, 
						FeedBackMyShowActivity.this, FeedBackMyShowActivity.this);
			}
		});
	}

	@Override
	protected void getData() {
		super.getData();
		getFeedBackTask = new GetFeedBackTask();
		getFeedBackTask.execute();
	}

	@Override
	protected void getIntentParams() {
		super.getIntentParams();
		// -1 is the default when the extra is missing and is treated as invalid, so a caller must
		// supply a real ID under INTENT_PARAM_FEEDBACK_ID.
		feedBackId = getIntent().getLongExtra(INTENT_PARAM_FEEDBACK_ID, -1);
		if (feedBackId == -1) {
			Toast.makeText(context, "反馈ID无效!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	protected class GetFeedBackTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在加载...");
			mProgressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Stores the result in the outer field instead of returning it, so onPostExecute reads
			// feedBack directly.
			feedBack = getApi().getFeedBack(context, feedBackId);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			// On a null result the dialog is still dismissed, but every view keeps its layout
			// default.
			if(null != feedBack) {
				titleTextView.setText(feedBack.askTitle);
				timeTextView1.setText(toDateString(feedBack.askTime));
				
				questionTextView.setText("问题："+feedBack.askContent);
				// askTime is shown twice, beside the title and beside the question.
				timeTextView2.setText(toDateString(feedBack.askTime));
				
				answerTextView.setText("回答："+feedBack.answerContent);
				timeTextView3.setText(toDateString(feedBack.answerTime));
				
				addQuestionTextView.setText(feedBack.closelyContent);
				timeTextView4.setText(toDateString(feedBack.closelyTime));
				
				addAnswerTextView.setText(feedBack.closelyAnswer);
				timeTextView5.setText(toDateString(feedBack.closelyAnswerTime));
				
				// The image is fetched only for a non-empty URL; otherwise the ImageView is
				// removed from the layout so it takes no space.
				if (null != feedBack.picUrl &&
							feedBack.picUrl.length() > 0) {
					// image
					ImageDownloader.getinstace(context).download(feedBack.picUrl, imageView);
				}else{
					imageView.setVisibility(View.GONE);
				}
				
				// Only a null answer hides the reply section; an empty string still shows the
				// reply label with nothing after it.
				if (null == feedBack.answerContent) {
					answerLayout.setVisibility(View.GONE);
				}
				// Visibility is set in both branches, so isCanAppend alone decides whether the
				// follow-up button shows.
				if (!feedBack.isCanAppend()) {
					addQuestionkButton.setVisibility(View.GONE);
				}else{
					addQuestionkButton.setVisibility(View.VISIBLE);;
				}
				
				// The follow-up text was already set above (setText(null) shows nothing), but
				// these sections are hidden entirely when the text is null or empty.
				if (null == feedBack.closelyContent ||
						feedBack.closelyContent.length() == 0) {
					addQuestionLayout.setVisibility(View.GONE);
				}
				if (null == feedBack.closelyAnswer ||
						feedBack.closelyAnswer.length() == 0) {
					addAnswerLayout.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Returns null for null input; otherwise it parses the string with the legacy Date(String)
	 * constructor, which throws IllegalArgumentException on text it cannot parse, and reformats it
	 * as year-month-day hour:minute in the default time zone.
	 */
	public String toDateString(String date) {
        if (date == null) {         
            return null;
        }
        Date d = new Date(date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(d); 
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		
	}

	@Override
	public void onClickActionSheet(int which, Object data) {
		// Only FeedBackAppendDialog.SEND is handled; any other choice is ignored.
		switch (which) {
		case FeedBackAppendDialog.SEND: {
			// The dialog's data must be a Map<String,String> holding the typed text under
			// "MESSAGE"; the cast is unchecked.
			String content = ((Map<String, String>)data).get("MESSAGE");
			// A second send while one is still RUNNING is dropped, so a double tap posts the
			// follow-up only once.
			if (appendFeedBackTask != null &&
					appendFeedBackTask.getStatus() == AsyncTask.Status.RUNNING ) {
				return ;
			}
			appendFeedBackTask = new AppendFeedBackTask();
			appendFeedBackTask.execute(content);
			break;
		}
		}
	}

	public class AppendFeedBackTask extends AsyncTask<String, Void, Result2> {
		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在加载...");
			mProgressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Result2 doInBackground(String... params) {
			// params[0] is the message passed to execute(content) in onClickActionSheet.
			return getApi().appendFeedBack(context, feedBackId, params[0]);
		}
		@Override
		protected void onPostExecute(Result2 result) {
			mProgressDialog.dismiss();
			// Only when Result2.checkResult accepts the result is the user told it was sent and
			// the add button hidden for the rest of this screen's life.
			if(Result2.checkResult(context, result, true)){
				AlertUtil.showText(context, "发送成功");
				addQuestionkButton.setVisibility(View.GONE);
			}
		}

		
	}

	@Override
	protected void onDestroy() {
		// Only the load task is passed to CleanUtil.cancelTask, before the base class's teardown.
		CleanUtil.cancelTask(getFeedBackTask);
		super.onDestroy();
	}
	
}
