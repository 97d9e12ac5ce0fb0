package com.ralsarex.mobile72.js.widget;

import android.view.View;
import android.widget.Button;

import com.ralsarex.mobile72.gxchild.R;

/**
 * 用户信息界面电话菜单对话框: dial the number or write an SMS to it.
 */
public class ContacksUserInfoPhoneMenuDialog extends ActionSheet {

	/**
	 * Codes 3 and 4, so they do not overlap ContacksUserInfoMenuDialog's 1 and 2 or
	 * ContacksAddFriendDialog's 5, which report to the same listener.
	 */
	public static final int TEL = 3;//打电话
	public static final int SMS = 4;//发短信

	private Button telButton;
	private Button smsButton;
	private Button cancelButton;

	@Override
	protected void setLayoutResource() {
		resource = R.layout.v2_contacks_userinfo_phone_menu;
	}

	@Override
	protected void setViewAndListener() {
		telButton = (Button) layout.findViewById(R.id.telButton);
		telButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is told before the sheet closes. Cancel below closes it without
				// telling anyone.
				actionSheetSelected.onClickActionSheet(TEL, null);
				dlg.dismiss();
			}
		});
		smsButton = (Button) layout.findViewById(R.id.smsButton);
		smsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionSheetSelected.onClickActionSheet(SMS, null);
				dlg.dismiss();
			}
		});
		cancelButton = (Button) layout.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses only; no code reaches the listener.
				dlg.dismiss();
			}
		});
	}

}
