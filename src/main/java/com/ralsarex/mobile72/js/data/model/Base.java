package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;

import java.io.Serializable;

/**
 * Common base of the stored models: the row id of the table.
 */
public class Base implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Row id of the table; an int, widened where callers need a long.
     */
    @Column(name = "_id")
    private int _id;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
