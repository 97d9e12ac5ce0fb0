/*
 * Shows one FAQ question's title and content, taken from a serialized FeedBackQuestion in the
 * launching intent, with a back button and a button that opens FeedBackMyListActivity.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.FeedBackQuestion;

public class FeedBackShowActivity extends BaseActivity2 {

	private TextView 	questionTextView;
	private TextView 	answerTextView;
	private Button 		myFeedBackButton;
	private Button 		backButton;
	
	public static final String INTENT_PARAM_QUESTION = "INTENT_PARAM_QUESTION";
	
	private FeedBackQuestion question;
	
	@Override
	protected void setMainView() {
		super.setMainView();
		setContentView(R.layout.v2_feedback_show);
	}
	@Override
	protected void getIntentParams() {
		super.getIntentParams();
		// setView reads this object's fields, so the launching intent must carry the question
		// under INTENT_PARAM_QUESTION.
		question = (FeedBackQuestion)getIntent().getSerializableExtra(INTENT_PARAM_QUESTION);
	}
	@Override
	protected void initView() {
		super.initView();
		questionTextView 	= (TextView) findViewById(R.id.questionTextView);
		answerTextView 		= (TextView) findViewById(R.id.answerTextView);
		backButton 			= (Button) findViewById(R.id.backButton);
		myFeedBackButton 	= (Button) findViewById(R.id.myFeedBackButton);
	}
	
	@Override
	protected void setView() {
		super.setView();
		questionTextView.setText(question.questionTitle);
		// The answer view shows the question's content field.
		answerTextView.setText(question.questionContent);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myFeedBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FeedBackMyListActivity.class);
				startActivity(intent);
			}
		});
	}
}
