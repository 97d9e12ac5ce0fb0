/*
 * An ActionSheet menu with three buttons: two report their action code to actionSheetSelected with
 * null data and dismiss, while cancel dismisses without any callback.
 */
package com.ralsarex.mobile72.js.widget;

import android.view.View;
import android.widget.Button;

import com.ralsarex.mobile72.gxchild.R;

public class ElectronicDoorMenuDialog extends ActionSheet{
	
	/**
	 * Codes passed to onClickActionSheet; the receiver tells the two buttons apart by these values
	 * alone, as no data comes with them.
	 */
	public static final int REGet = 1;//重新获取
	public static final int SAVE = 2;//保存二维码
	
	private Button reGetButton;
	private Button saveTwoDimensionCodeButton;
	private Button cancelButton;
	
	@Override
	protected void setLayoutResource() {
		resource = R.layout.yxt_electronic_door_menu;
	}

	@Override
	protected void setViewAndListener() {
		reGetButton = (Button)layout.findViewById(R.id.reGetButton);
		reGetButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClickActionSheet(REGet, null);
				dlg.dismiss();
			}
		});
		saveTwoDimensionCodeButton = (Button)layout.findViewById(R.id.saveTwoDimensionCodeButton);
		saveTwoDimensionCodeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClickActionSheet(SAVE, null);
				dlg.dismiss();
			}
		});
		
		// Cancel never calls actionSheetSelected, so the receiver sees no event when the menu is
		// closed this way.
		cancelButton = (Button)layout.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
}
