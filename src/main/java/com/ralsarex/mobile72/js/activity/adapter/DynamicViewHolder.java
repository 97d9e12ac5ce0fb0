/*
 * Plain holder of view references for a feed row. It groups the author header, text, up to three
 * images, share count, praise and comment areas, and two inline comment previews.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DynamicViewHolder {
	public ImageView mProfileView;
	public TextView mPrefixText; // 前台
	public TextView mNameText; // 姓名+班级名
	public TextView mDateText; // 日期
	public TextView mContentTitleText; // 内容标题
	public TextView mContentText; // 内容
	public LinearLayout mImageContent; // 图片布局
	public ImageView mImageView; // 图片
	public ImageView mImageView2; // 图片
	public ImageView mImageView3; // 图片
	public TextView mShareView; // 分享数

	/**
	 * Reply views already created for this row, kept so they can be reused when the row is
	 * rebound.
	 */
	public List<View> replyViewsList = new ArrayList<View>();
	public View vComment;
	public TextView tvPraise;
	public TextView tvPraiseNames;
	public TextView tvSeeMore;
	public TextView tvFoldComment;
	public LinearLayout vChildCommentFrame;
	public ImageView ivPraise;
	public View vPraiseFrame;
	public View vPraise;
	public View vDelete;

	public int pos;

	public View mCommentView1;
	public TextView mCmtorNameView;
	public TextView mCmtContent;
	public TextView mCmtNumberView;
	public TextView mCmtDateView;

	public View mCommentView2;
	public TextView mCmtorNameView2;
	public TextView mCmtContent2;
	public TextView mCmtDateView2;

}
