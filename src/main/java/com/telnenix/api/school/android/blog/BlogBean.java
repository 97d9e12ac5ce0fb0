/*
 * Blog entry bean whose public fields are filled from a response and exposed through StreamBean,
 * so it can be listed next to other stream items. Each getter returns its field unchanged, and the
 * MIME type is fixed at text.
 */
package com.telnenix.api.school.android.blog;

import com.telnenix.api.school.android.common.ResponseBean;
import com.telnenix.api.school.android.common.StreamBean;

public class BlogBean extends ResponseBean implements StreamBean {
    
    /**
     * Fixed serialization version for this Serializable subclass of ResponseBean.
     */
    private static final long serialVersionUID = 1L;
    public String blogtitle;
    public long blogid;
    public String blogcontent;
    /**
     * view_count and share_count have no StreamBean getter, so callers read these fields directly.
     */
    public int view_count;
    public int share_count;
    public int commentcount;
    public String blogusername;
    public String blogtime;

    @Override
    public String getContent() {
    	return blogcontent;
    }

    @Override
    public String getTimestamp() {
    	return blogtime;
    }

    @Override
    public String getTitle() {
    	return blogtitle;
    }

    @Override
    public long getId() {
    	return blogid;
    }

    @Override
    public String getMimeType() {
    	return StreamBean.MIME_TEXT;
    }

    @Override
    public int getCommentCount() {
    	return commentcount;
    }
}
