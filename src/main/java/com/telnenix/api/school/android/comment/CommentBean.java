/*
 * Comment bean that exposes its id, text and time through StreamBean with text MIME type.
 */
package com.telnenix.api.school.android.comment;

import com.ralsarex.mobile72.js.data.model.User;
import com.telnenix.api.school.android.common.ResponseBean;
import com.telnenix.api.school.android.common.StreamBean;

public class CommentBean extends ResponseBean implements StreamBean {
	public long comment_id;
	public String text;
	public String time;
	public User user;

	@Override
	public long getId() {
		return comment_id;
	}

	@Override
	public String getContent() {
		return text;
	}

	@Override
	public String getTimestamp() {
		return time;
	}

	@Override
	public String getTitle() {
		// Comments carry no title, so callers of getTitle must handle null.
		return null;
	}

	@Override
	public String getMimeType() {
		return StreamBean.MIME_TEXT;
	}

	@Override
	public int getCommentCount() {
		// A comment reports no comments of its own; the count is always zero.
		return 0;
	}
}
