/*
 * Compares the new height with the last measured one on each measure pass: a drop of more than 100
 * px hides the titleLogo image and a rise of more than 100 px shows it again. For example, 1200 to
 * 700 hides it, and changes of 100 px or less leave it as it is.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsarex.mobile72.gxchild.R;

public class LoginLayout extends LinearLayout {

	private ImageView mIvLogo;
	public LoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mIvLogo = (ImageView) findViewById(R.id.titleLogo);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int oldHeight = this.getMeasuredHeight();
		int newHeight = MeasureSpec.getSize(heightMeasureSpec);
		if(oldHeight-newHeight>100){
			mIvLogo.setVisibility(View.GONE);
		}else if(oldHeight-newHeight<-100){
			mIvLogo.setVisibility(View.VISIBLE);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
