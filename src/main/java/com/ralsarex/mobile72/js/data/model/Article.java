/*
 * Serializable holder for an article with its counters, author, content, time and publishing
 * flags. ArticleDetail repeats these fields and adds display content and comments.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class Article implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public String title;
	public long author_id;
	public long browse_count;
	public long web_vote_count;
	public long message_vote_count;
	public long comment_count;
	public YzzwAuthor author;
	public String content;
	public String create_time;
	public long score;
	public long share_count;
	public int group_id;
	public int stage;
	public int status;
	public int is_published;
	public int is_comment;

}
