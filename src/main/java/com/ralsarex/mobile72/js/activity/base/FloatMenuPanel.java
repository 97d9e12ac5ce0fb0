/*
 * Turns a given LinearLayout into a row of float-menu icons: each add creates an item and an
 * ImageView inserted at the item's order index. A click on that icon passes the item to the
 * registered listener. show and hide switch the whole row between VISIBLE and GONE. Only the icon
 * is drawn; the title stays in the item.
 */
package com.ralsarex.mobile72.js.activity.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FloatMenuPanel{
	private LinearLayout menuPanel;
	private Context context;
	private OnFloatMenuSelectedListener listener;
	
	public FloatMenuPanel(Context context,LinearLayout parent) {
		this.context = context;
		menuPanel = parent;
	}
	public FloatMenuItem add(int id, int pos, int icon, CharSequence title){
		final FloatMenuItem item = new FloatMenuItem(id, icon, pos, title);
		ImageView tv = getTextMenu(item);
		// order is used as a child index, so it must lie between 0 and the current child count or
		// addView throws.
		menuPanel.addView(tv, item.getOrder());
		return item;
	}
	
	public void setOnFloatMenuSelectedListener(OnFloatMenuSelectedListener listener){
		this.listener = listener;
	}
	
	public void hide(){
		menuPanel.setVisibility(View.GONE);
	}
	
	public void show(){
		menuPanel.setVisibility(View.VISIBLE);
	}
	
	private ImageView getTextMenu(final FloatMenuItem item){
		ImageView iv = new ImageView(context);
		// Width 0 with weight 1 makes every icon take an equal share of the row width, with 10 px
		// margins on each side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		iv.setLayoutParams(lp);
		iv.setImageResource(item.getIcon());
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks made before a listener is set are ignored.
				if(listener!=null)
					listener.onFloatMenuSelected(item);
			}
		});
		return iv;
	}
}
