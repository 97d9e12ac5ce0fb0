/*
 * Callback FloatMenuPanel invokes with the item whose icon was clicked.
 */
package com.ralsarex.mobile72.js.activity.base;

public interface OnFloatMenuSelectedListener {
	
	public void onFloatMenuSelected(FloatMenuItem menuItem);
}
