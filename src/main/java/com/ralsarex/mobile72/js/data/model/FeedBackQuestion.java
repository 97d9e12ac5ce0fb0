/*
 * Gson target for one prepared question: its id, title, content and the classification id it
 * belongs to.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeedBackQuestion implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;

    @SerializedName("questionTitle")
    public String questionTitle;

    @SerializedName("questionContent")
    public String questionContent;

    public long classifid;

}
