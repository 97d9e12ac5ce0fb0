package com.ralsarex.mobile72.js.widget;

import android.view.View;
import android.widget.Button;

import com.ralsarex.mobile72.gxchild.R;

/**
 * 上传头像菜单对话框: take a picture or choose one from the local album. Cancel dismisses the
 * sheet without notifying anyone.
 */
public class PhotoUploadDialog extends ActionSheet {

	/**
	 * The listener tells the two buttons apart only by these codes, sent as the first argument of
	 * onClickActionSheet.
	 */
	public static final int TAKE = 1;//拍照
	public static final int LOCAL = 2;//本地相册

	private Button takeButton;
	private Button localButton;
	private Button cancelButton;

	@Override
	protected void setLayoutResource() {
		resource = R.layout.v2_photo_upload_dialog;
	}

	@Override
	protected void setViewAndListener() {
		takeButton = (Button) layout.findViewById(R.id.takeButton);
		takeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is told before the sheet closes.
				actionSheetSelected.onClickActionSheet(TAKE, null);
				dlg.dismiss();
			}
		});
		localButton = (Button) layout.findViewById(R.id.localButton);
		localButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClickActionSheet(LOCAL, null);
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
