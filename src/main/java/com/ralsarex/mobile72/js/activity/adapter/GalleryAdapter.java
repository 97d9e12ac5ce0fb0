/*
 * Feeds a Gallery with full-size image views, one per URL in the given list, downloading each
 * image through the shared ImageDownloader. getItem and getItemId carry no data, so only the
 * position identifies a page.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralsarex.mobile72.js.customview.MyImageView;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.LogUtil;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

	private ImageDownloader mDownloader;
	private List<String> listSrc;
	private Context context;
	
	public GalleryAdapter(Context context, List<String> listSrc) {
		this.context = context;
		this.mDownloader=ImageDownloader.getinstace(context);
		this.listSrc = listSrc;
	}

	@Override
	public int getCount() {
		return listSrc.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = new MyImageView(context);
			// Recycled views keep their layout params and black background, so these are set only
			// when a view is created.
			Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
			view.setLayoutParams(layoutParams);
			view.setBackgroundColor(Color.BLACK);
		}
		singleImageView = (MyImageView)view;
		// Drops the last 9 characters of the URL and appends "web", so a 30-character URL keeps
		// its first 21 characters. URLs shorter than 9 characters make substring throw.
		String imgUrl = listSrc.get(position).substring(0,listSrc.get(position).length()-9)+"web";
		LogUtil.e("TAG","GALLERYADAPTER:"+imgUrl);
		mDownloader.download(imgUrl, singleImageView);
		singleImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return singleImageView;
	}
	
	/**
	 * Holds the view bound most recently; each getView call overwrites it.
	 */
	private MyImageView singleImageView;
}
