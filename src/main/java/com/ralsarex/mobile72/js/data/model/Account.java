/*
 * Maps a saved login account to the "account" table through the ahibernate column annotations. The
 * password is kept in the passwords column only in Base64-encoded form. The plain passwords field
 * has no column annotation, so prepare must run before a save to fill the encoded field.
 * getPasswords reads from the encoded field, not from the plain one.
 */
package com.ralsarex.mobile72.js.data.model;

import com.ralsarex.mobile72.js.util.Base64;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

@Table(name = "account")
public class Account extends Base implements Serializable {

    @Column(name = "userid")
    public long userid;

    @Column(name = "province")
    public String province;

    @Column(name = "provinceshort")
    public String provinceshort;

    @Column(name = "username")
    public String username;

    // Base64-encoded form of passwords, stored in the "passwords" column
    @Column(name = "passwords")
    private String passwordsencode;

    public String passwords;

    /**
     * Decodes passwordsencode, not the plain passwords field. If decoding throws an IOException,
     * the trace is printed and null is returned.
     */
    public String getPasswords() {
        String result = null;
        try {
            result = new String(Base64.decode(passwordsencode));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * passwords must be non-null here, since getBytes is called on it. Its UTF-8 bytes are
     * Base64-encoded into the mapped column field.
     */
    public void setPasswordsencode() {
        try {
            this.passwordsencode = Base64.encodeBytes(this.passwords.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Column(name = "usertype")
    public int usertype;

    /**
     * Runs before the entity is written; its one step refreshes the encoded password from the
     * plain one.
     */
    public void prepare() {
        setPasswordsencode();
    }
}
