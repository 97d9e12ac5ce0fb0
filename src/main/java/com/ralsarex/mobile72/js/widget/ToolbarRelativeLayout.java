package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralsarex.mobile72.gxchild.R;

/**
 * The tab bar of the SMS boxes (layouts sms and sms_teacher). Its tabs revbox_btn, sendbox_btn and
 * favbox_btn each hold an image (revbox_image_btn, ...) that shows the tab's _s drawable when it is
 * chosen and its _n drawable otherwise; the direct child tool_move slides under the chosen tab.
 */
public class ToolbarRelativeLayout extends RelativeLayout {

	/**
	 * Indexed by pager position: 0 inbox, 1 sent box, 2 favourites.
	 */
	private static final int[] TAB_IDS = { R.id.revbox_btn, R.id.sendbox_btn, R.id.favbox_btn };
	private static final int[] IMAGE_IDS = { R.id.revbox_image_btn, R.id.sendbox_image_btn, R.id.favbox_image_btn };
	private static final int[] NORMAL = { R.drawable.revbox_btn_n, R.drawable.sendbox_btn_n, R.drawable.favbox_btn_n };
	private static final int[] SELECTED = { R.drawable.revbox_btn_s, R.drawable.sendbox_btn_s, R.drawable.favbox_btn_s };

	public ToolbarRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The pager starts on page 0 without reporting it, so the inbox tab is marked here.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setbutton(0);
	}

	public void setbutton(int position) {
		for (int i = 0; i < IMAGE_IDS.length; i++) {
			ImageView image = (ImageView) findViewById(IMAGE_IDS[i]);
			image.setImageResource(i == position ? SELECTED[i] : NORMAL[i]);
		}
		// Centres tool_move under the chosen tab, wherever the tab sits inside this layout. Before
		// the first layout pass every size is 0, so it stays where the XML put it.
		View move = findViewById(R.id.tool_move);
		View tab = findViewById(TAB_IDS[position]);
		Rect bounds = new Rect(0, 0, tab.getWidth(), tab.getHeight());
		offsetDescendantRectToMyCoords(tab, bounds);
		move.setTranslationX(bounds.centerX() - (move.getLeft() + move.getWidth() / 2));
	}
}
