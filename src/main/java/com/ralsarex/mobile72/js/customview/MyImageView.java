/*
 * Lets a caller zoom and pan the bitmap of an ImageView through a matrix the view keeps, with the
 * zoom held between limits set by setImageBitmap. setImageBitmap must run first, because until
 * then both limits are zero and every zoom step is rejected. preScaleCenter and
 * postTranslateCenter take the view's current image matrix the first time they run, change it, and
 * re-fit it with center. They then switch the view to MATRIX scale type so the matrix is drawn.
 * center also records whether the image touches the left or right edge, and reachLeftEdge and
 * reachRightEdge report this to callers.
 */
package com.ralsarex.mobile72.js.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView{

	private Matrix matrix;//当前图片矩阵
	private float minScale;//最小缩放级别
	private float maxScale;//最大缩放级别
	
	/**
	 * Cumulative zoom since the last reset; 1 means unzoomed, and each preScaleCenter step
	 * multiplies into it.
	 */
	private float scale = 1f;
	private float preScale;
	private Context context;
	/**
	 * True when the image cannot be dragged further in that direction; both start true, so an
	 * image that was never moved counts as touching both edges.
	 */
	private boolean reachLeft = true;
	private boolean reachRight = true;
	
	public MyImageView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyImageView(Context context) {
		super(context);
		this.context = context;
	}

	private Bitmap bitmap;
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		// bm must be non-null because its width is read here. For example, a bitmap 2160 wide on a
		// 1080-pixel-wide screen gives maxScale 2160 * 1.25 / 1080 = 2.5, while any bitmap no
		// wider than the screen gets 1.25.
		if (bm.getWidth() <= context.getResources().getDisplayMetrics().widthPixels) {
			maxScale = (float)1.25;
		}else {
			maxScale = bm.getWidth() * 1.25f / context.getResources().getDisplayMetrics().widthPixels;
		}
		minScale = (float)0.8;
	}
	
	private Bitmap getBitmap(){
		return bitmap;
	}
	
	/**
	 * 设置图片缩放/平移后的位置
	 * 
	 * @param horizontal
	 * @param vertical
	 */
	private void center(boolean horizontal, boolean vertical) {
		if (getBitmap() != null) {
			RectF rect = new RectF(0, 0, getBitmap().getWidth(), getBitmap()
					.getHeight());
			// Maps the bitmap bounds through the matrix to get where the image is drawn in view
			// coordinates.
			matrix.mapRect(rect);

			float height = rect.height();
			float width = rect.width();

			float deltaX = 0, deltaY = 0;

			if (vertical) {
				int screenHeight = getHeight();
				// An image shorter than the view is centred; otherwise any gap at the top or
				// bottom is closed. For example, height 400 in a 1000-high view with top 100 gives
				// deltaY = 300 - 100 = 200.
				if (height < screenHeight) {
					deltaY = (screenHeight - height) / 2 - rect.top;
				} else if (rect.top > 0) {
					deltaY = -rect.top;
				} else if (rect.bottom < screenHeight) {
					deltaY = getHeight() - rect.bottom;
				}
			}

			if (horizontal) {
				int screenWidth = getWidth();
				// Same rule as vertically, and each branch also sets the edge flags used to hand
				// horizontal drags over to the gallery.
				if (width < screenWidth) {
					reachLeft = true;
					reachRight = true;
					deltaX = (screenWidth - width) / 2 - rect.left;
				} else if (rect.left > 0) {
					deltaX = -rect.left;
					reachLeft = true;
					reachRight = false;
				} else if (rect.right < screenWidth) {
					deltaX = screenWidth - rect.right;
					reachRight = true;
					reachLeft = false;
				}else {
					reachLeft = false;
					reachRight = false;
				}
			}
			// Applies both corrections as one translation after the caller's scale or move.
			matrix.postTranslate(deltaX, deltaY);
		}
	}
	
	/**
	 * 重置该ImageView的缩放平移状态
	 */
	public void resetMatrixAndBitmap() {
		setScaleType(ScaleType.CENTER_INSIDE);
		scale = 1.0f;
		// With the matrix cleared, the next zoom or pan starts again from whatever image matrix
		// CENTER_INSIDE produced.
		matrix = null;
	}	
	
	/**
	 * 缩放矩阵，中心点不动
	 * @param scale
	 */
	public void preScaleCenter(float scale, float centerX, float centerY) {
		if(matrix == null){
			matrix = getImageMatrix();
		}
		preScale = this.scale;
		this.scale *= scale;
		// A step that would cross a limit is dropped whole, not clamped. For example, scale 1.2
		// times factor 1.1 gives 1.32, which is above a maxScale of 1.25, so scale goes back to
		// 1.2 and the matrix is untouched.
		if(this.scale > maxScale){
			this.scale = preScale;
		}else if(this.scale < minScale){
			this.scale = preScale;
		}else {
			matrix.preScale(scale, scale, centerX, centerY);
			 center(true,true);
			// MATRIX scale type is needed for the view to draw with the custom matrix rather than
			// its own layout.
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
			invalidate();
		}
		
	}
	
	/**
	 * 平移矩阵,中心点平移
	 * @param dx
	 * @param dy
	 */
	public void postTranslateCenter(float dx, float dy) {
		if(matrix == null){
			matrix = getImageMatrix();
		}
		// dx and dy are in view pixels and are applied after the existing scale; center then
		// undoes any part of the move that would open a gap at an edge.
		matrix.postTranslate(dx, dy);
		center(true, true);
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
		invalidate();
	}

	public boolean reachLeftEdge() {
		return reachLeft;
	}
	
	public boolean reachRightEdge(){
		return reachRight;
	}

	/**
	 * 手指松开
	 */
	public void onActionUp() {
		// maxScale / 1.25 is the resting upper bound, for example 2.5 / 1.25 = 2. A scale of 2.3
		// is multiplied by 2 / 2.3 so it ends at 2, and anything under 1 is brought back to 1.
		// postScale scales about the origin, so center re-positions the image afterwards.
		if(scale > maxScale / 1.25f){
			matrix.postScale(maxScale / 1.25f / scale, maxScale / 1.25f / scale);
			 center(true,true);
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
			invalidate();
			scale = maxScale / 1.25f;
		}else if(scale < 1){
			matrix.postScale(1f / scale, 1f / scale);
			 center(true,true);
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
			invalidate();
			scale = 1;
		}
	}
}
