/*
 * A top-aligned ActionSheet with a message field whose send button reports SEND with a map holding
 * the text under PARAMS_MESSAGE, then dismisses.
 */
package com.ralsarex.mobile72.js.widget;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ralsarex.mobile72.gxchild.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 追加信息
 */
public class FeedBackAppendDialog extends ActionSheet {

	public static final int SEND = 1;

	private EditText messageEditText;
	private Button sendButton;
	
	public static final String PARAMS_MESSAGE = "MESSAGE";

	@Override
	protected void setLayoutResource() {
		resource = R.layout.v2_feedback_append_dialog;
	}
	
	@Override
	protected WindowManager.LayoutParams setLayoutParams(WindowManager.LayoutParams lp) {
		 // Pins the window to the top edge with no horizontal offset.
		 lp.x = 0;
		 lp.gravity = Gravity.TOP;
		 return lp;
	}

	@Override
	protected void setViewAndListener() {
		sendButton = (Button) layout.findViewById(R.id.sendButton);
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The field is read at click time, so assigning it after the listener is
				// registered still works.
				String message = messageEditText.getText().toString();
				Map<String,String> params = new HashMap<String, String>();
				// An empty field still sends, with an empty string as the message.
				params.put(PARAMS_MESSAGE, message);
				
				actionSheetSelected.onClickActionSheet(SEND, params);
				dlg.dismiss();
			}
		});
		
		messageEditText = (EditText)layout.findViewById(R.id.messageEditText);
	}

}
