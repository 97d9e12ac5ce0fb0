/*
 * Links an account id to a user id in the "commonuser" table. Both fields are transient, so Java
 * serialization skips them, and so does Gson by default.
 */
package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "commonuser")
public class CommonUser extends Base implements Serializable {


    @Column(name = "accountId")
    public transient long accountId;

    @Column(name = "userid")
    public transient long userid;

}
