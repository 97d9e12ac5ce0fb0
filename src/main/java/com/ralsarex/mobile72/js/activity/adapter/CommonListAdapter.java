/*
 * Binds AbstractStreamAdapter to a shared row layout. For each newly inflated row, createHolder
 * looks up the avatar, prefix, title, date, content, counter, reply and image views once and
 * stores them in a CommonViewHolder. Subclasses supply only bindView, filling those views with
 * help from the image downloader and Face instance kept here.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.ImageDownloader;

public abstract class CommonListAdapter<T> extends AbstractStreamAdapter<T, CommonListAdapter.CommonViewHolder> {

	/**
	 * Downloader obtained from the activity, kept for subclasses to load row images.
	 */
	protected ImageDownloader mImageLoader;

	protected Face mFace;

	public CommonListAdapter(Activity ctx) {
		super(ctx);
		mImageLoader = ImageDownloader.getinstace(ctx);

		mFace = Face.getinstance();
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.base_listview_item;
	}

	@Override
	public CommonViewHolder createHolder(View view) {
		CommonViewHolder holder = new CommonViewHolder();
		holder.profileView = (ImageView) view.findViewById(R.id.profile_image); // 头像
		holder.prefixView = (TextView) view.findViewById(R.id.prefix_text); // 前台
		holder.titleView = (TextView) view.findViewById(R.id.title_text); // 标题
		holder.dateView = (TextView) view.findViewById(R.id.date_text); // 日期
		holder.contentView = (TextView) view.findViewById(R.id.content_text); // 内容
		holder.commentCountView = (TextView) view.findViewById(R.id.comment_count); // 评论
		holder.shareCountView = (TextView) view.findViewById(R.id.share_count); // 转发
		holder.replyIcon = (TextView) view.findViewById(R.id.reply_icon); // 转发IMG
		holder.ivImage = (ImageView) view.findViewById(R.id.img); // 图片
		holder.replyView = view.findViewById(R.id.reply); // 转发+评论
		return holder;
	}

	/**
	 * Static so it can serve as AbstractStreamAdapter's holder type; one instance is cached in the
	 * tag of each row view.
	 */
	public static class CommonViewHolder {
		public ImageView profileView;
		public TextView prefixView;
		public TextView titleView;
		public TextView dateView;
		public TextView contentView;
		public TextView commentCountView;
		public TextView shareCountView;
		public TextView replyIcon;
		public ImageView ivImage;
		public View replyView;

	}

}
