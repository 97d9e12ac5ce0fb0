/*
 * Lets the user write a reply after a fixed prefix built from the "replyed_name" extra, with the
 * name in blue, and insert emoticons from an EmoticonPanel at the caret. readOnlyLength holds the
 * prefix length: a key listener keeps key code 67 from acting when only the prefix is left, and
 * send refuses text whose trimmed length equals it. A valid reply goes back to the caller as
 * "reply_content", prefix included, with RESULT_OK.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.widget.EmoticonPanel;

public class MessagePanelActivity extends BaseActivity {
	private EditText inputMessageView;
	private EmoticonPanel emoticonPanel;
	private View replyBtn;
	/**
	 * Equals the length of "回复" + name + ":", that is name.length() + 3, so 5 for the name "Li".
	 */
	private int readOnlyLength;// 不可编辑区域的长度
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leavemessage_board);
		inputMessageView = (EditText) findViewById(R.id.input_message);
		
		//回复内容前面的字
		String name = getIntent().getExtras().getString("replyed_name");
		SpannableStringBuilder ssb = new SpannableStringBuilder("回复" + name + ":");
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);// 设置前景色为蓝色
		// The span runs from index 2 to name.length() + 2, which covers only the name: in "回复Li:"
		// that is indices 2 to 4.
		ssb.setSpan(fcs, 2, name.length() + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		inputMessageView.setText(ssb);
		readOnlyLength = inputMessageView.getEditableText().length();
		// The caret starts right after the prefix.
		inputMessageView.setSelection(readOnlyLength, readOnlyLength);
		inputMessageView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// For key code 67 the event is consumed when the text is exactly the prefix
				// length, so that key cannot shorten it from there; other keys and longer text
				// pass through.
				if (keyCode == 67) {
					int editLength = inputMessageView.getEditableText().length();
					if (editLength == readOnlyLength) {
						return true;
					}
				}
				return false;
			}
		});
		replyBtn = findViewById(R.id.send_btn);
		emoticonPanel = (EmoticonPanel) findViewById(R.id.emoticon_panel);
		emoticonPanel.setOnEmoticonClickListener(new EmoticonPanel.OnEmoticonClickListener() {
			
			@Override
			public void onEmotionItemClick(SpannableString spannableStr) {
				// Emoticons go in at the selection start rather than at the end.
				int index = inputMessageView.getSelectionStart();
				Editable edit = inputMessageView.getEditableText();
				edit.insert(index, spannableStr);
			}
		});
		
		//表情
		findViewById(R.id.emoticon_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the panel also hides the soft keyboard if the input method is active;
				// closing it leaves the keyboard as it is.
				if (emoticonPanel.isShown()) {
					emoticonPanel.setVisibility(View.GONE);
				} else {
					emoticonPanel.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
				}
			}
		});
		
		//发送
		replyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = inputMessageView.getEditableText().toString();
				// A trimmed length equal to the prefix length means nothing was typed after it:
				// "回复Li:   " trims to 5 and is refused.
				if(content.trim().length()==readOnlyLength){
					AlertUtil.showText(MessagePanelActivity.this, "回复内容不能为空");
					return;
				}
				// The reply goes back in the intent that started this activity, so the caller's
				// own extras return with it.
				Intent intent = getIntent();
				intent.putExtra("reply_content", content);
				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.pull_bottom_to_top, R.anim.pull_top_to_bottom);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first hides an open emoticon panel instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && emoticonPanel.isShown()) {
			emoticonPanel.setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
