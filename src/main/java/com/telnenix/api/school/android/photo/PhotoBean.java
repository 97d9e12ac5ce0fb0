/*
 * Photo bean mapped onto StreamBean with image MIME type, so getContent returns the large image
 * URL rather than text and the caption serves as the title.
 */
package com.telnenix.api.school.android.photo;

import com.telnenix.api.school.android.common.ResponseBean;
import com.telnenix.api.school.android.common.StreamBean;

public class PhotoBean extends ResponseBean implements StreamBean {

    public long aid; //专辑ID
    public long uid; // 发布人ID
    public String time; //发布时间
    public long photoid; //图片ID
    public String caption; //图片描述
    public String url_tiny; //路径
    public String url_large;  //路径
    public String url_head; //头像路径
    public int comment_count; //评论数
    public int view_count; //浏览数
	@Override
	public long getId() {
		return photoid;
	}
	@Override
	public String getContent() {
		// Only url_large is exposed through StreamBean; the tiny and head URLs must be read from
		// their fields.
		return url_large;
	}
	@Override
	public String getTimestamp() {
		return time;
	}
	@Override
	public String getTitle() {
		return caption;
	}
	@Override
	public String getMimeType() {
		return StreamBean.MIME_IMAGE;
	}
	@Override
	public int getCommentCount() {
		return comment_count;
	}
}
