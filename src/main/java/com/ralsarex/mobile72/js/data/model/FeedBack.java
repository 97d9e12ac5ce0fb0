/*
 * Gson target for one feedback thread: the question, its answer, one follow-up with its answer,
 * and a picture address. isCanAppend decides whether the follow-up may still be added.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeedBack implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;

	@SerializedName("askTitle")
	public String askTitle;

	@SerializedName("askTime")
	public String askTime;

	@SerializedName("askContent")
	public String askContent;

	@SerializedName("answerTime")
	public String answerTime;

	@SerializedName("isReplay")
	public String isReplay;

	@SerializedName("answerContent")
	public String answerContent;

	@SerializedName("closelyTime")
	public String closelyTime;

	@SerializedName("closelyContent")
	public String closelyContent;

	@SerializedName("closelyAnswerTime")
	public String closelyAnswerTime;

	@SerializedName("closelyAnswer")
	public String closelyAnswer;

	@SerializedName("picUrl")
	public String picUrl;

	/**
	 * True only when isReplay is exactly "1" and closelyContent is null or empty. For example, "1"
	 * with "" gives true, "1" with "more" gives false, and a null isReplay gives false without
	 * throwing.
	 */
	public boolean isCanAppend() {
		return "1".equals(isReplay) && (closelyContent == null || closelyContent.length() == 0);
	}

}
