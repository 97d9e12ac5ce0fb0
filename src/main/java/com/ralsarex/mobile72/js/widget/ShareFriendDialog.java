/*
 * Shows a sheet of four share channels plus a cancel row, and reports which channel was picked.
 * setLayoutResource only stores the layout id in the inherited resource field. setViewAndListener
 * then reads the inherited layout, dlg and actionSheetSelected, so the layout must already be
 * inflated when it runs.
 */
package com.ralsarex.mobile72.js.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;

/**
 * 分享给好友的菜单对话框. Reports the chosen channel with a null payload; cancel dismisses the
 * sheet without notifying anyone.
 */
public class ShareFriendDialog extends ActionSheet {

	/**
	 * Codes 1 to 4 are local to this sheet. They are not the parent's XIAO_XUN_TONG (3) and
	 * ZHUAN_ZAI (4).
	 */
	public static final int WEIXIN = 1;//微信朋友圈
	public static final int SINA = 2;//新浪微博
	public static final int SMS = 3;//短信
	public static final int EMAIL = 4;//邮件

	/**
	 * The views are kept as fields, but nothing reads them after setViewAndListener has looked
	 * them up and given them listeners.
	 */
	private Button weixinButton;
	private Button sinaButton;
	private Button smsButton;
	private Button emailButton;
	private TextView cancelTextView;

	@Override
	protected void setLayoutResource() {
		resource = R.layout.v2_share_friend_dialog;
	}

	@Override
	protected void setViewAndListener() {
		weixinButton = (Button) layout.findViewById(R.id.weixinButton);
		weixinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// actionSheetSelected is called without a null check, so a listener has to be in
				// place before any channel button is clicked.
				actionSheetSelected.onClickActionSheet(WEIXIN, null);
				// The sheet is dismissed only after the callback returns. The listener therefore
				// runs while the sheet is still showing, and if the listener throws, the sheet
				// stays open.
				dlg.dismiss();
			}
		});
		sinaButton = (Button) layout.findViewById(R.id.sinaButton);
		sinaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClickActionSheet(SINA, null);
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
		emailButton = (Button) layout.findViewById(R.id.emailButton);
		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClickActionSheet(EMAIL, null);
				dlg.dismiss();
			}
		});

		cancelTextView = (TextView) layout.findViewById(R.id.cancelTextView);
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
}
