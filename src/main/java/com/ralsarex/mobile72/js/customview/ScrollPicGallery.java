/*
 * Routes touch events either to the Gallery's own paging or to the selected MyImageView: two or
 * more fingers pinch-zoom, and one finger pans the image. When the image already touches the edge
 * it is being dragged away from, the move goes to the Gallery so it pages. mode counts fingers,
 * and oriPosX/oriPosY store the previous event's position, so each move applies only the change
 * since the last event. The selected view is cast to MyImageView, so every item the Gallery shows
 * must be one.
 */
package com.ralsarex.mobile72.js.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ScrollPicGallery extends Gallery {
	
	private float oriPosX;//滑动原始位置
	private float oriPosY;

	private float curPosX;//滑动当前位置
	private float curPosY;
	
	private float oldDist;//两只手指之间距离
	private float centerX;//手指的缩放中心，默认是两只手指连线中点
	private float centerY;
	
	private int mode = 0;//触屏手指数，0为无手指，1为单指滑动，2及以上为双指缩放

	
	private boolean isPointerUp = false; //有手指离开屏幕后，下一次移动事件不做平移
	
	private MyImageView view;
	
	public ScrollPicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		view = (MyImageView) getSelectedView();
		// ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match
		// whichever finger caused them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = 1;
			super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN: // 双指缩放
			mode++;
			// Sets the baseline spacing so the first pinch move gets a ratio against the spacing
			// at the second finger's touch-down.
			oldDist = spacing(event);
			center(event);
			break;
		case MotionEvent.ACTION_POINTER_UP: // 当有手指离开屏幕时,mode--
			mode--;
			isPointerUp = true;
			//将放大倍数限制在合理范围内
			view.onActionUp();
			break;
		case MotionEvent.ACTION_UP:
			mode = 0;
			super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode >= 2) {// 双指滑动,缩放
				float newDist = spacing(event);
				// For example, spacing going from 200 to 220 gives a factor of 1.1; oldDist is
				// then updated so each move passes only its own step, which preScaleCenter
				// multiplies into the cumulative scale.
				float scale = newDist / oldDist;
				oldDist = newDist;
				view.preScaleCenter(scale, centerX, centerY);
			} else {// 单指移动
				if (isPointerUp) {
					isPointerUp = false;
				}
				else {
					curPosX = event.getX();
					curPosY = event.getY();
					float deltaX = curPosX - oriPosX;
					float deltaY = curPosY - oriPosY;
					// A positive deltaX means the finger moves right, toward the image's left
					// side; once that edge is reached the Gallery gets the event and can page.
					if (deltaX > 0 && view.reachLeftEdge()) {
						super.onTouchEvent(event);
					}else if (deltaX < 0 && view.reachRightEdge()) {
						super.onTouchEvent(event);
					}
					else {
						view.postTranslateCenter(deltaX, deltaY);
					}
				}
			}
			break;
		}
		// Recorded for every action, including down and pointer changes, so the next move measures
		// from here.
		oriPosX = event.getX();
		oriPosY = event.getY();
		// Always consumes the event, so the parent never receives these touches.
		return true;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	/**
	 * 两指间距离
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Euclidean distance between pointers 0 and 1; it needs at least two pointers in the
		// event.
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 两指间中点
	 * @param event
	 */
	private void center(MotionEvent event) {
		// The pivot is set only on POINTER_DOWN, so it stays fixed for the whole pinch even as the
		// fingers drift.
		centerX = event.getX(0)
				+ ((event.getX(1) - event.getX(0)) / 2);
		centerY = event.getY(0)
				+ ((event.getY(1) - event.getY(0)) / 2);
	}
	
}
