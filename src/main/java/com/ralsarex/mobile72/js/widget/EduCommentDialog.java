/*
 * An ActionSheet for writing a comment or, when a name is given, a reply, with an emoticon panel
 * that inserts images into the text. Send reports SEND with the typed text through
 * actionSheetSelected and dismisses; cancel only dismisses. The emoticon button toggles between
 * the panel and the soft keyboard, and showing the dialog focuses the text field and brings up the
 * keyboard.
 */
package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.SpannableString;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ralsarex.mobile72.gxchild.R;

public class EduCommentDialog extends ActionSheet {
	
	/**
	 * Action code passed to onClickActionSheet, with the comment text as data.
	 */
	public static final int SEND = 5;
	
	private EditText writeContentEditText;
	private EmoticonPanel mEmoticonPanel;	
	/**
	 * Tracks the panel's visibility; it starts false to match the hide call below.
	 */
	private boolean showEmoticonPanel = false;
	
	private String toName;
	
	private Context context;
	
	public EduCommentDialog(Context context){
		this.context = context;
	}
	
	public EduCommentDialog(Context context,String toName){
		this.context = context;
		this.toName = toName;
	}

	@Override
	protected void setLayoutResource() {
		resource = R.layout.v2_edu_comment_edit;
	}

	@Override
	protected void setViewAndListener() {
		//写评论/写回复
		Button btnWrite = (Button)layout.findViewById(R.id.btnWrite);

		btnWrite.setText("写评论");
		writeContentEditText = (EditText)layout.findViewById(R.id.writeContentEditText);
		// With a target name, the hint and the button label switch to the reply wording.
		if(this.toName!=null){
			writeContentEditText.setHint("回复："+this.toName);
			btnWrite.setText("写回复");
		}
		
		//发布评论
		Button btnSendComment = (Button)layout.findViewById(R.id.btnSendComment);
		btnSendComment.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				String content = writeContentEditText.getText().toString();
				actionSheetSelected.onClickActionSheet(SEND, content);
				dlg.dismiss();
			}
			
		});
		
		mEmoticonPanel = new EmoticonPanel(context);
		mEmoticonPanel.hide();
		mEmoticonPanel.setOnEmoticonClickListener(new EmoticonPanel.OnEmoticonClickListener() {
			
			@Override
			public void onEmotionItemClick(SpannableString spannableStr) {
				// Inserts at the cursor, so an emoticon lands where the user is typing rather than
				// at the end.
				int index = writeContentEditText.getSelectionStart();
				Editable edit = writeContentEditText.getEditableText();
				edit.insert(index, spannableStr);
			}
		});
		// Index 1 places the panel right after the layout's first child.
		layout.addView(mEmoticonPanel, 1);
		
		//取消评论
		Button btnCancelComment = (Button)layout.findViewById(R.id.btnCancelComment);
		
		btnCancelComment.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
			
		});
		
		//插入表情
		Button insertEmoticonButton = (Button)layout.findViewById(R.id.insertEmoticonButton);
		insertEmoticonButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (showEmoticonPanel)
					mEmoticonPanel.hide();
				else{
					 // The keyboard is hidden first so the panel and the keyboard are not shown
					 // together.
					 InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
			           if (imm.isActive()) {  
			        	   imm.hideSoftInputFromWindow(layout.getApplicationWindowToken(), 0);  
			           }  
					mEmoticonPanel.show();
				}
				showEmoticonPanel = !showEmoticonPanel;	
			}
		});
		
		// Focus is requested before the keyboard is toggled so the input goes to the text field.
		dlg.setOnShowListener(new DialogInterface.OnShowListener() {			
			@Override
			public void onShow(DialogInterface dialog) {
				writeContentEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager)dlg.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}
}
