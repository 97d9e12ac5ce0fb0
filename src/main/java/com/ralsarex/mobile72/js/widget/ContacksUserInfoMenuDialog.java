/*
 * User-info menu sheet built on ActionSheet's hooks, with its own layout and the inherited bottom
 * position. It reports MORE, or DELETE_FRIEND for friends only, through OnActionSheetSelected and
 * then dismisses. Cancel dismisses without a callback.
 */
package com.ralsarex.mobile72.js.widget;

import android.view.View;
import android.widget.Button;

import com.ralsarex.mobile72.gxchild.R;

/**
 * 用户信息界面菜单对话框
 * 
 */
public class ContacksUserInfoMenuDialog extends ActionSheet {
	
	/**
	 * These values equal WEI_XIN and XIN_LANG, so a listener must know which sheet it passed them
	 * to.
	 */
	public static final int MORE = 1;
	public static final int DELETE_FRIEND = 2;
	
	private Button deleteFriendButton;
	private Button moreButton;
	private Button cancelButton;
	
	/**
	 * Fixed at construction; decides whether the delete button is wired or hidden.
	 */
	private boolean isFriend = false;
	
	public ContacksUserInfoMenuDialog(boolean isFriend) {
		this.isFriend = isFriend;
	}

	@Override
	protected void setLayoutResource() {
		resource = R.layout.v2_contacks_userinfo_menu;
	}
	
	@Override
	protected void setViewAndListener() {
		moreButton = (Button) layout.findViewById(R.id.moreButton);
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClickActionSheet(MORE, null);
				dlg.dismiss();
			}
		});
		deleteFriendButton = (Button) layout.findViewById(R.id.deleteFriendButton);
		if (isFriend) {
			deleteFriendButton.setOnClickListener(new View.OnClickListener() {
				 
				@Override
				public void onClick(View v) {
					actionSheetSelected.onClickActionSheet(DELETE_FRIEND, null);
					dlg.dismiss();
				}
			});
		} else {
			// For a non-friend the button is hidden and never wired.
			deleteFriendButton.setVisibility(View.GONE);
		}
		cancelButton = (Button) layout.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dismiss() does not fire the cancel listener.
				dlg.dismiss();
			}
		});
	}
	
}
