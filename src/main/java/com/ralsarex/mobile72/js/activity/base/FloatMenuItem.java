/*
 * Holds one float-menu entry's id, icon resource, insertion order and title, all fixed at
 * construction and passed in the order id, icon, position, title.
 */
package com.ralsarex.mobile72.js.activity.base;

public class FloatMenuItem{
	private int itemId;
	private int iconId;
	private CharSequence name;
	private int order;
	public FloatMenuItem(int id, int iconId, int pos, CharSequence title) {
		this.name =title;
		this.iconId = iconId;
		this.itemId = id;
		this.order = pos;
	}
	public CharSequence getTitle() {
		return name;
	}
	public int getOrder() {
		return order;
	}
	public int getIcon() {
		return iconId;
	}
	public int getItemId() {
		return itemId;
	}
	
}
