/*
 * Rank payload: the caller's rank and best score for the previous week and the current week, plus
 * the list of ranking rows.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class KsRankBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("myPreWeekRank")
	public int myPreWeekRank;
	@SerializedName("myPreWeekBestScore")
	public int myPreWeekBestScore;
	@SerializedName("myCurWeekRank")
	public int myCurWeekRank;
	@SerializedName("myCurWeekBestScore")
	public int myCurWeekBestScore;
	public List<KsRankInfo> ranks;
}
