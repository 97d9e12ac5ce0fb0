/*
 * Short status message bean exposed through StreamBean as text with no title. Unlike the other
 * beans it does not extend ResponseBean, so it does not gain Serializable from that base.
 */
package com.telnenix.api.school.android.shuoshuo;

import com.telnenix.api.school.android.common.StreamBean;

public class ShuoShuoBean implements StreamBean {

    public long id;
    public String message;
    public int comment_count;
    public String time;
	@Override
	public long getId() {
		return id;
	}
	@Override
	public String getContent() {
		return message;
	}
	@Override
	public String getTimestamp() {
		return time;
	}
	@Override
	public String getTitle() {
		return null;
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
