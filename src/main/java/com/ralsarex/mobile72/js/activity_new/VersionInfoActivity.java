/*
 * Shows the installed version name and the text in ChmobileApplication.versionInfo; tapping the
 * home icon or pressing back opens HomeTabActivity and finishes this screen.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;

public class VersionInfoActivity extends BaseActivity2{
	
	@Override
	protected void setMainView() {
		setContentView(R.layout.version_info_layout);
	}
	
	@Override
	protected void setView() {
		((TextView)findViewById(R.id.version_name)).setText("版本信息： v"+getVersion());
		((TextView)findViewById(R.id.change_content)).setText(ChmobileApplication.versionInfo);
		((ImageView) findViewById(R.id.goto_home)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, HomeTabActivity.class));
				finish();
			}
		});
	};
	
	/**
	 * Reads versionName for this package from PackageManager. On any exception the stack trace is
	 * printed and an empty string comes back, so the label then reads just "版本信息： v".
	 */
	public String getVersion() {
        String version = "";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    } 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) so it goes to HomeTabActivity instead of the default
		// back behaviour; all other keys fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 获取back键
			startActivity(new Intent(context, HomeTabActivity.class));
			finish();
			return true;
		}
	 return super.onKeyDown(keyCode, event);
	}
}
