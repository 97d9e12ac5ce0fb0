/*
 * Single callback that receives the index of the tab that was selected.
 */
package com.ralsarex.mobile72.js.activity.base;

public interface OnTabSelectedListener {
	
	public void onSelected(int tabIndex);
}
