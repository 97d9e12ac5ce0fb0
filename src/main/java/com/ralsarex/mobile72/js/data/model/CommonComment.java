/*
 * Gson-mapped comment with its content, date, parent, sender, recipient and source.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommonComment implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;

    public String content;

    @SerializedName("commentDate")
    public String commentDate;

    public long parentId;

    /**
     * A new comment defaults to recipient id 1 and a one-space name, so both fields carry a value
     * even when no recipient is set.
     */
    @SerializedName("touserId")
    public long touserId = 1;

    @SerializedName("toUserName")
    public String toUserName = " ";

    @SerializedName("srcUserName")
    public String srcUserName;

    @SerializedName("srcuserId")
    public long srcuserId;

    @SerializedName("commentSource")
    public String commentSource;
}
