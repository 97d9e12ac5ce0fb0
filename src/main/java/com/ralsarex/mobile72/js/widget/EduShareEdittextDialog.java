/*
 * An ActionSheet holding one text field and an OK button; OK reports the code OK with the typed
 * text through actionSheetSelected and dismisses the dialog. On show, the field takes focus and
 * the soft keyboard is toggled open.
 */
package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ralsarex.mobile72.gxchild.R;

/**发布关于分享的一些内容时弹出一个输入框，实现输入和确认功能
 *
 */
public class EduShareEdittextDialog extends ActionSheet {
	
	/**
	 * Action code for onClickActionSheet; the data is the field's text, which may be empty.
	 */
	public static final int OK = 6;
	
	private EditText contentEditText;

	@Override
	protected void setLayoutResource() {
		resource = R.layout.v2_simple_edittext_dialog;
	}

	@Override
	protected void setViewAndListener() {
		contentEditText = (EditText)layout.findViewById(R.id.contentEditText);
		
		Button okButton = (Button)layout.findViewById(R.id.okButton);
		okButton.setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String content = contentEditText.getText().toString();
				actionSheetSelected.onClickActionSheet(OK, content);
				dlg.dismiss();
			}
		});
		
		// Runs once the dialog window is shown, so the focus request and the keyboard toggle apply
		// to a visible field.
		dlg.setOnShowListener(new DialogInterface.OnShowListener() {			
			@Override
			public void onShow(DialogInterface dialog) {
				contentEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager)dlg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}
}
