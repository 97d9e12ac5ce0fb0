/*
 * Shows one chat picture at full size: showbigphoto puts its URL in the extra "url",
 * getIntentParams reads it back, and getData hands it to ImageDownloader to fill the ImageView, so
 * initView has to have run before getData or the target view is null.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.util.ImageDownloader;

/**
 * A chat picture at full size (V2MessageView: a tap on a picture row).
 */
public class V2BigPhotoActivity extends BaseActivity2 {

	private String url;
	private ImageView bigphoto;

	/**
	 * The extra key must match the one getIntentParams reads, or url comes back null.
	 */
	public static void showbigphoto(Context context, String url) {
		Intent intent = new Intent(context, V2BigPhotoActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected void getIntentParams() {
		url = getIntent().getStringExtra("url");
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_bigphoto);
	}

	@Override
	protected void initView() {
		bigphoto = (ImageView) findViewById(R.id.bigphoto);
	}

	@Override
	protected void getData() {
		ImageDownloader.getinstace(context).download(url, bigphoto);
	}
}
