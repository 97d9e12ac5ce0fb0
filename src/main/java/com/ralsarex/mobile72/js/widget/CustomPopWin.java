/*
 * Wraps a content view in an inflated FrameLayout and plays paired enter and exit animations on
 * both. addContentView must be called before show or dismiss, since both start an animation on the
 * content view. The frame always fades; the content uses the animations given to setViewAnimation,
 * falling back to the fades when an id is 0.
 */
package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.ralsarex.mobile72.gxchild.R;

public class CustomPopWin {

	private Context context;
	private FrameLayout frame;
	private View content;
	private int defaultFrameInAnimation = android.R.anim.fade_in;
	private int defaultFrameOutAnimation = android.R.anim.fade_out;
	/**
	 * Zero means unset, which is the int default until setViewAnimation is called.
	 */
	private int viewInAnimation;
	private int viewOutAnimation;
	public CustomPopWin(Context context){
		this.context = context;
		frame = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.v2_custom_pop_win, null);
	}
	public void addContentView(View view,FrameLayout.LayoutParams params){
		view.setLayoutParams(params);
		content = view;
		frame.addView(content);
	}
	
	public void setViewAnimation(int animationInId,int andinationOutId){
		viewInAnimation = animationInId;
		viewOutAnimation = andinationOutId;
	}
	
	public void show(){
		/**
		 * 淡入的动画效果
		 */
		Animation anim = AnimationUtils.loadAnimation(context, defaultFrameInAnimation);
		// Fill-after keeps the faded-in state once the animation ends instead of snapping back.
		anim.setFillAfter(true);
		anim.setFillEnabled(true);
		frame.startAnimation(anim);
		if(viewInAnimation!=0){
			anim = AnimationUtils.loadAnimation(context, viewInAnimation);
			anim.setFillAfter(true);
			anim.setFillEnabled(true);
			content.startAnimation(anim);
		}else{
			anim = AnimationUtils.loadAnimation(context, defaultFrameInAnimation);
			anim.setFillAfter(true);
			anim.setFillEnabled(true);
			content.startAnimation(anim);
		}
	}
	
	/**
	 * Only animates; the frame and content stay attached, held at their faded-out state by
	 * fill-after.
	 */
	public void dismiss(){
		/**
		 * 淡出的动画效果
		 */
		Animation anim = AnimationUtils.loadAnimation(context, defaultFrameOutAnimation);
		anim.setFillAfter(true);
		anim.setFillEnabled(true);
		frame.startAnimation(anim);
		// This branch checks viewOutAnimation. If only the in animation is set, viewOutAnimation
		// is 0 and the frame's fade out animation is used instead.
		if(viewOutAnimation!=0){
			anim = AnimationUtils.loadAnimation(context, viewOutAnimation);
			anim.setFillAfter(true);
			anim.setFillEnabled(true);
			content.startAnimation(anim);
		}else{
			anim = AnimationUtils.loadAnimation(context, defaultFrameOutAnimation);
			anim.setFillAfter(true);
			anim.setFillEnabled(true);
			content.startAnimation(anim);
		}
	}
}
