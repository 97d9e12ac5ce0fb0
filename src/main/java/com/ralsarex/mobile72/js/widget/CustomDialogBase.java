package com.ralsarex.mobile72.js.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * A plain dialog in the given theme (callers pass R.style.customDialog). Callers set their own
 * content view and buttons; unlike CustomDialog it loads no layout of its own.
 */
public class CustomDialogBase extends Dialog {

	public CustomDialogBase(Context context, int theme) {
		// The theme goes straight to Dialog. With 0, Dialog falls back to the context's default
		// dialog theme.
		super(context, theme);
	}
}
