/*
 * Base for text stream detail screens that supplies the header layout and the section template to
 * the generic detail parent. It reads the stream id from the bundle and closes the screen with a
 * message when the id is missing.
 */
package com.ralsarex.mobile72.js.activity.base;

import android.os.Bundle;
import android.view.View;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.telnenix.api.school.android.common.StreamBean;

public abstract class StreamTextDetailActivity<T extends StreamBean> extends StreamDetailBaseActivity<T> {
	public static final String EXTRAS_STREAM_ID = "stream_id";

	/**
	 * Holds -1 when no id was supplied.
	 */
	protected long mStreamId;

	@Override
	protected View getHeaderView() {
		return getLayoutInflater().inflate(R.layout.stream_template_header, null);
	}

	@Override
	protected String getTemplate() {
		// user; title; top_date; content; comment;
		return "user;title;top_date;content;comment";
	}

	@Override
	protected void checkLayer(Bundle savedInstanceState) {
		// -1 is the sentinel default for a missing key.
		mStreamId = savedInstanceState.getLong(EXTRAS_STREAM_ID, -1L);
		if (mStreamId == -1L) {
			AlertUtil.showText(StreamTextDetailActivity.this, "找不到信息!");
			// finish() does not return from this method, so callers still see mStreamId as -1
			// afterwards.
			this.finish();
		}
	}
}
