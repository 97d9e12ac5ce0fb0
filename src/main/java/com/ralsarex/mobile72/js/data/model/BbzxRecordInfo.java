/*
 * Holds the metadata returned for one uploaded recording. This covers the school, class, user and
 * device it came from, plus its name, cover image and size. It also holds the start, end and
 * commit times, the vcu and content ids, the path and the share state. Size and times are kept as
 * strings, so any arithmetic on them needs parsing first.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

// 保利威上传之后返回的信息
public class BbzxRecordInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;

    @SerializedName("schoolId")
    public long schoolId;

    @SerializedName("classId")
    public long classId;

    @SerializedName("userId")
    public long userId;

    @SerializedName("deviceId")
    public String deviceId;

    @SerializedName("deviceName")
    public String deviceName;

    @SerializedName("recordName")
    public String recordName;

    @SerializedName("recordImg")
    public String recordImg;

    @SerializedName("recordSize")
    public String recordSize;

    @SerializedName("recordStartTime")
    public String recordStartTime;

    @SerializedName("recordEndTime")
    public String recordEndTime;

    @SerializedName("recordCommitTime")
    public String recordCommitTime;

    @SerializedName("vcuId")
    public String vcuId;

    @SerializedName("contentId")
    public String contentId;

    @SerializedName("recordPath")
    public String recordPath;

    // 0未分享 1已分享
    @SerializedName("shareState")
    public int shareState;

}
