/*
 * A blog-post version of StreamTextDetailActivity that supplies the blog API calls for loading the
 * post, commenting, sharing and forwarding, renders the body as HTML and names the stream type.
 * Float menu item 2 is intercepted to confirm a forward first, and every other item goes to the
 * base class.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;

import com.ralsarex.mobile72.js.activity.base.FloatMenuItem;
import com.ralsarex.mobile72.js.activity.base.StreamTextDetailActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.blog.BlogBean;

public class BlogDetail extends StreamTextDetailActivity<BlogBean> {
	/**
	 * Passes the post id and its owner under the stream_id and stream_user keys.
	 */
	public static void start(Context context, User owner, final long id) {
		Intent i = new Intent(context, BlogDetail.class);
		i.putExtra("stream_id", id);
		i.putExtra("stream_user", owner);
		context.startActivity(i);
	}

	@Override
	protected int getFloatMenus() {
		return 7;
	}

	@Override
	protected BlogBean getDetail() throws ClientException {
		// Loads the post by the owner's id from mUser and the post id.
		return getApi().blogDetail(this, mUser.id, mStreamId);
	}

	@Override
	protected Spanned formatContent(String content) {
		// The body arrives as HTML and is turned into styled text.
		return Html.fromHtml(content);
	}

	@Override
	protected String getStreamType() {
		return "日志";
	}

	@Override
	public void onFloatMenuSelected(FloatMenuItem item) {
		switch (item.getItemId()) {
		// Item 2 goes through the forward confirmation instead of the default handling.
		case 2:
			overloadAlert();
			break;
		default:
			super.onFloatMenuSelected(item);
		}
	}

	@Override
	protected Result sendComment(String mess) throws ClientException {
		return getApi().addBlogComment(this, mUser.id, mStreamId, mess);
	}

	@Override
	protected Result share(String shareMessage) throws ClientException {
		return getApi().shareBlog(this, mStreamId, shareMessage);
	}

	@Override
	protected Result overload() throws ClientException {
		return getApi().forwardBlog(this, mUser.id, mStreamId);
	}

	private void overloadAlert() {
		// Forwarding your own post is refused with an info dialog. Otherwise a confirm dialog's OK
		// button calls the inherited doOverLoad, and no listener is given for Cancel.
		if (ChmobileApplication.fetchMyselfId() == mUser.id) {
			AlertUtil.showDialog(this, "提示", "不能转载自己的日志!", "确定", null, null,
					null);
		} else {
			AlertUtil.showDialog(this, "提示", "确定将此日志转载到自己的空间？", "确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							doOverLoad();
						}
					}, "取消", null);
		}
	}
}
