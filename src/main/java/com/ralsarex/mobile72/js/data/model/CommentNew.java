/*
 * Gson target for one comment on a record: content, comment and last-change dates, parent, app id,
 * sender, recipient, record, source and read state. touserId and srcuserId keep a casing that
 * differs from toUserName and srcUserName, and their SerializedName keys must match the reply
 * exactly.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentNew implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;

    public String content;

    @SerializedName("commentDate")
    public String commentDate;

    @SerializedName("lastmodifyDate")
    public String lastmodifyDate;

    @SerializedName("parentId")
    public long parentId;

    public long appid;

    @SerializedName("touserId")
    public long touserId;

    @SerializedName("toUserName")
    public String toUserName;

    @SerializedName("srcUserName")
    public String srcUserName;

    @SerializedName("srcuserId")
    public long srcuserId;

    @SerializedName("recordId")
    public long recordId;

    @SerializedName("commentSource")
    public long commentSource;

    public int isread;

}
