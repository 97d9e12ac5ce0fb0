/*
 * Friend-request sheet built on ActionSheet's hooks. It swaps in its own layout, pins the window
 * to the top and replaces all button wiring with one send button. On send it puts the friend id
 * and the typed message into a Map under PARAMS_FRIEND_ID and PARAMS_MESSAGE, reports it with code
 * SEND and dismisses.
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
 * 发送添加好友请求对话框
 * 
 */
public class ContacksAddFriendDialog extends ActionSheet {
	
	public static final String PARAMS_FRIEND_ID = "FRIEND_ID";
	public static final String PARAMS_MESSAGE = "MESSAGE";
	/**
	 * 5 lies outside the base sheet's codes 1 to 4.
	 */
	public static final int SEND = 5;
	
	private Button sendButton;
	private EditText messageEditText;
	private long friend_id;
	
	public ContacksAddFriendDialog(long friend_id) {
		this.friend_id = friend_id;
	}

	@Override
	protected void setLayoutResource() {
		resource = R.layout.v2_contacks_add_friend_dialog;
	}
	
	@Override
    protected WindowManager.LayoutParams setLayoutParams(
    		WindowManager.LayoutParams lp) {
        lp.x = 0;
        lp.gravity = Gravity.TOP;
        return lp;
    }
	
	@Override
	protected void setViewAndListener() {
		// The base wiring is never run, so only these two views are looked up in this layout.
		sendButton = (Button) layout.findViewById(R.id.sendButton);
		messageEditText = (EditText) layout.findViewById(R.id.messageEditText);
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field is sent as "".
				String message = messageEditText.getText().toString();
				Map<String, String> params = new HashMap<String, String>();
				// The id goes as a decimal string: 42 becomes "42".
				params.put(PARAMS_FRIEND_ID, Long.toString(friend_id));
				params.put(PARAMS_MESSAGE, message);
				actionSheetSelected.onClickActionSheet(SEND, params);
				dlg.dismiss();
			}
		});
	}
	
}
