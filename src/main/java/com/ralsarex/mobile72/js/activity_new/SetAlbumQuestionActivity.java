/*
 * Collects a question and an answer, both trimmed, and returns them only when both are non-empty;
 * otherwise it shows a prompt and stays open.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;

/**
 * The question a visitor must answer to see a new album (AddAlbumActivity, for a result). Confirm
 * returns RESULT_OK with "question" and "answer"; back returns nothing.
 */
public class SetAlbumQuestionActivity extends BaseActivity2 {

	private EditText etQuestion;
	private EditText etAnswer;

	@Override
	protected void setMainView() {
		setContentView(R.layout.set_album_question);
	}

	@Override
	protected void initView() {
		etQuestion = (EditText) findViewById(R.id.et_question);
		etAnswer = (EditText) findViewById(R.id.et_answer);
	}

	@Override
	protected void setView() {
		AppUtils.setOnClickForViews(this, new int[] { R.id.back_button, R.id.commit }, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.commit:
			// Trimming makes whitespace-only input count as empty: "  " becomes "" and shows the
			// prompt.
			String question = etQuestion.getText().toString().trim();
			String answer = etAnswer.getText().toString().trim();
			if (question.length() == 0 || answer.length() == 0) {
				AlertUtil.showText(context, "请输入问题和答案");
				break;
			}
			Intent data = new Intent();
			data.putExtra("question", question);
			data.putExtra("answer", answer);
			// Back finishes without setResult, so the caller gets the default cancelled result and
			// no data.
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
}
