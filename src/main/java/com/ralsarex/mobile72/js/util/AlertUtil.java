/*
 * Shows short toasts from text or a string resource id, and builds an alert dialog that is shown
 * at once.
 */
package com.ralsarex.mobile72.js.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * toast和dialog的简单封装
 * 
 */
public class AlertUtil {

	public static void showText(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showText(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}


	/**
	 * 显示对话框，空的标题、内容或按钮文字不设置
	 */
	public static void showDialog(Context context, String title,
			String msg, String posStr, DialogInterface.OnClickListener ok,
			String negStr, DialogInterface.OnClickListener cancle) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// TextUtils.isEmpty treats null like empty, so callers may pass null; a listener whose
		// button text is missing is never attached.
		if(!TextUtils.isEmpty(title)){
			builder.setTitle(title);
		}
		if(!TextUtils.isEmpty(msg)){
			builder.setMessage(msg);
		}
		if(!TextUtils.isEmpty(posStr)){
			builder.setPositiveButton(posStr, ok);
		}
		if(!TextUtils.isEmpty(negStr)){
			builder.setNegativeButton(negStr, cancle);
		}
		
		builder.create().show();
	}
}
