/*
 * A top-aligned ActionSheet for feedback with a message field and an optional picture. Send
 * reports SEND with a map holding the message under PARAMS_MESSAGE; tapping the image reports
 * ADD_PICTURE with null data; both dismiss. The picture is kept in the bitmap field and shown
 * through addPic, and cancel or clear drop it and reset the field and the placeholder image.
 */
package com.ralsarex.mobile72.js.widget;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralsarex.mobile72.gxchild.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 添加信息
 */
public class FeedBackAddDialog extends ActionSheet {

	public static final int SEND = 1;
	public static final int ADD_PICTURE = 2;

	private EditText messageEditText;
	private Button sendButton;
	private Button cancelButton;
	private ImageView addImageView;
	/**
	 * Null means no picture; hasBitMap reports exactly this.
	 */
	private Bitmap bitmap;

	public static final String PARAMS_MESSAGE = "MESSAGE";
	
	public FeedBackAddDialog(){
		
	}
	
	public FeedBackAddDialog(Bitmap bitmap){
		this.bitmap = bitmap;
	}

	@Override
	protected void setLayoutResource() {
		resource = R.layout.v2_feedback_add_dialog;
	}
	
	@Override
	protected WindowManager.LayoutParams setLayoutParams(WindowManager.LayoutParams lp) {
		 // Pins the window to the top edge with no horizontal offset.
		 lp.x = 0;
		 lp.gravity = Gravity.TOP;
		 return lp;
	}
	
	/**
	 * Needs setViewAndListener to have run, because it uses the views found there.
	 */
	public void clear() {
		bitmap = null;
		messageEditText.setText("");
		addImageView.setImageResource(R.drawable.v2_add_pic_02);
	}

	@Override
	protected void setViewAndListener() {
		sendButton = (Button) layout.findViewById(R.id.sendButton);
		cancelButton = (Button) layout.findViewById(R.id.cancelButton);
		messageEditText = (EditText) layout.findViewById(R.id.messageEditText);
		addImageView = (ImageView) layout.findViewById(R.id.addImageView);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = messageEditText.getText().toString();
				Map<String, String> params = new HashMap<String, String>();
				params.put(PARAMS_MESSAGE, message);

				// The map carries only the message; the picture is not included.
				actionSheetSelected.onClickActionSheet(SEND, params);
				dlg.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bitmap = null;
				addImageView.setImageResource(R.drawable.v2_add_pic_02);
				messageEditText.setText("");
				dlg.dismiss();
			}
		});

		// A bitmap passed to the constructor is shown once the views exist.
		if (bitmap != null) {
			addImageView.setImageBitmap(bitmap);
		}

		addImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				actionSheetSelected.onClickActionSheet(ADD_PICTURE, null);
				dlg.dismiss();
			}
		});

	}

	public void addPic(Bitmap bitmap) {
		// A null bitmap is ignored, leaving any current picture in place.
		if (bitmap != null) {
			this.bitmap = bitmap;
			addImageView.setImageBitmap(bitmap);
			addImageView.invalidate();
		}
	}

	public boolean hasBitMap() {
		if (bitmap == null) {
			return false;
		} else {
			return true;
		}
	}
}
