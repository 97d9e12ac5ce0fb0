/*
 * Blog entry bean with underscore-named fields and a nested User author. It maps onto StreamBean
 * the same way as the other blog bean, with text MIME type and comment_count as the comment total.
 */
package com.telnenix.api.school.android.blog;

import com.ralsarex.mobile72.js.data.model.User;
import com.telnenix.api.school.android.common.ResponseBean;
import com.telnenix.api.school.android.common.StreamBean;

public class OldBlogBean extends ResponseBean implements StreamBean {
    public long blog_id;
    public String blog_title;
    /**
     * blog_summary, the view and share counts and blog_user have no StreamBean getter, so callers
     * read these fields directly.
     */
    public String blog_summary;
    public int view_count;
    public int share_count;
    public int comment_count;
    public String content;
    public String timestamp;
    public User blog_user;

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public String getTimestamp() {
		return timestamp;
	}

	@Override
	public String getTitle() {
		return blog_title;
	}

	@Override
	public long getId() {
		return blog_id;
	}

	@Override
	public String getMimeType() {
		return StreamBean.MIME_TEXT;
	}

	@Override
	public int getCommentCount() {
		return comment_count;
	}
}
