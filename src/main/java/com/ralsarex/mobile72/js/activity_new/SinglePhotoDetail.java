/*
 * Shows one photo stream item through StreamTextDetailActivity, which gets from this class its
 * label, the fetch call, a section template, a float-menu value and the comment send call. start
 * stores the id under "stream_id" and the author under "stream_user", which are different keys
 * from the ones ShuoShuoDetailNew uses.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;

import com.ralsarex.mobile72.js.activity.base.StreamTextDetailActivity;
import com.ralsarex.mobile72.js.data.model.User;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.photo.PhotoBean;

public class SinglePhotoDetail extends StreamTextDetailActivity<PhotoBean> {

	public static void start(Context ctx, User user, long streamId) {
		Intent intent = new Intent(ctx, SinglePhotoDetail.class);
		intent.putExtra("stream_id", streamId);
		intent.putExtra("stream_user", user);
		ctx.startActivity(intent);
	}

	@Override
	protected String getStreamType() {
		return "照片";
	}

	@Override
	protected PhotoBean getDetail() throws ClientException {
		// Returns only the data part of the photoSingleV2 response for mStreamId.
		return getApi().photoSingleV2(this, mStreamId).data;
	}

	@Override
	protected String getTemplate() {
		return "user;title;top_date;content;comment";
	}

	@Override
	protected int getFloatMenus() {
		return 1;
	}

	@Override
	protected com.ralsarex.mobile72.js.data.model.Result sendComment(String content) throws ClientException {
		// The comment is posted as mUser on the current stream id.
		return getApi().addPhotoComment(this, mUser.id, mStreamId, content);
	}
}
