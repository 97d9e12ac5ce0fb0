/*
 * Gson target for one comment tied to a device and vcu by id. It records the sender, the
 * recipient, the parent comment, the creation time and a deletion flag. Each camel-case name is
 * pinned with SerializedName, so its JSON key stays fixed if the field is renamed.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BbzxComment implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String content;
    @SerializedName("srcUserId")
    public long srcUserId;
    @SerializedName("srcUserName")
    public String srcUserName;
    @SerializedName("toUserId")
    public long toUserId;
    @SerializedName("toUserName")
    public String toUserName;
    @SerializedName("parentId")
    public long parentId;
    @SerializedName("deviceId")
    public String deviceId;
    @SerializedName("vcuId")
    public String vcuId;
    @SerializedName("createdAt")
    public String createdAt;

    // 0-未删除 1-已删除
    public int del;

}
