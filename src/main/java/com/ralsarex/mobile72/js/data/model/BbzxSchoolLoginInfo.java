/*
 * Holds connection details for a school: domain, server, user name and password, keyed by school
 * id.
 */
package com.ralsarex.mobile72.js.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BbzxSchoolLoginInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    @SerializedName("schoolId")
    public long schoolId;
    public String domain;
    public String server;
    @SerializedName("userName")
    public String userName;
    public String password;

}
