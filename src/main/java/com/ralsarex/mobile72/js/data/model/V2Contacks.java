/*
 * A locally stored contact row that belongs to one logged-in user. The FriendMem constructor
 * copies the contact's id, name, dn2 and type, and adds the owner's userid.
 */
package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

/**
 * A contact of the logged-in user (userid), cached for the local contact search.
 */
@Table(name = "v2_contacks")
public class V2Contacks extends Base implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "id")
    public long id;

    @Column(name = "userid")
    public long userid;

    @Column(name = "nickname")
    public String nickname;

    @Column(name = "tel")
    public String tel;

    @Column(name = "type")
    public int type;

    public V2Contacks() {
    }

    /**
     * The userid argument is the owner of the cache, not the contact; the contact's own id is
     * item.id.
     */
    public V2Contacks(FriendMem item, long userid) {
        this.id = item.id;
        this.userid = userid;
        this.nickname = item.name;
        this.tel = item.dn2;
        this.type = item.type;
    }
}
