/*
 * Reads favbox rows for one account and query type in one of two ways: one page at a time ordered
 * by id, or filtered by a text match and ordered by timestamp.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class FavBoxDaoImpl extends BaseDaoImpl<FavBox> {
    public FavBoxDaoImpl(Context context) {
        super(new DBHelper(context));
    }

    /**
     * Returns one page of rows, highest id first. A limit of 20 with an offset of 40 gives the
     * third page of twenty, and an offset past the last row gives an empty list.
     */
    public List<FavBox> favlistquery(int query_type, long accountid, int limit, int offset) {
        return rawQuery("SELECT * FROM favbox WHERE query_type = ? and accountId = ? order by id desc  LIMIT ? Offset ?",
                new String[]{String.valueOf(query_type),  String.valueOf(accountid),  String.valueOf(limit),  String.valueOf(offset)});
    }

    /** This account's messages of a query type whose content or contact contains text, newest first. */
    public List<FavBox> search(int query_type, long accountid, String text) {
        // Wraps the text in % for a substring LIKE, and a null text gives "%null%" through string
        // concatenation.
        String like = "%" + text + "%";
        return rawQuery("SELECT * FROM favbox WHERE query_type = ? and accountId = ? "
                        + "and (content like ? or sendername like ?) order by timestamp desc",
                new String[]{String.valueOf(query_type), String.valueOf(accountid), like, like});
    }
}
