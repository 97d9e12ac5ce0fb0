/*
 * Queries recvbox rows for one account and query type, always with the newest timestamp first. It
 * can return the latest single row, rows in the month of a given time or in the month before it,
 * rows that match an extra SQL fragment, or rows whose content or sendername contains some text.
 * The two month helpers build a date condition and pass it to recvlistquery, which appends it to
 * the fixed filter.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.dao.RecvBoxDao;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class RecvBoxDaoImpl extends BaseDaoImpl<RecvBox> implements RecvBoxDao {
    private final String recvsql = "SELECT * FROM recvbox WHERE query_type = ? and accountId = ? order by "
            + "timestamp"
            + " desc ";

    public RecvBoxDaoImpl(Context context) {
        super(new DBHelper(context));
    }

    /**
     * Returns a list that holds at most the single newest row, or an empty list when no row
     * matches.
     */
    public List<RecvBox> recvlistqueryone(int query_type, long accountid) {
        return rawQuery("SELECT * FROM recvbox WHERE query_type = ? and accountId = ? order by "
                        + "timestamp"
                        + " desc LIMIT 1",
                new String[]{String.valueOf(query_type), String.valueOf(accountid)});
    }

    public List<RecvBox> recvlistquerycurrentmonth(int query_type, long accountid, String time) {
        // time is any string that SQLite's datetime accepts. For a time in the middle of a month,
        // the range runs from midnight on that month's first day to midnight on the next month's
        // first day, with both ends inclusive. An unparsable time makes datetime yield NULL, so no
        // row matches.
        String timequery = "and datetime(" + "timestamp"
                + ") >= datetime('" + time
                + "', 'start of month') and datetime(" + "timestamp"
                + ")<= datetime('" + time
                + "', 'start of month','+1 month')";
        return recvlistquery(query_type, accountid, timequery);
    }

    public List<RecvBox> recvlistquerylastmonth(int query_type, long accountid, String time) {
        // Covers the previous month up to and including midnight on the current month's first day.
        // A row stamped at exactly that instant therefore appears in the current-month result as
        // well.
        String timequery = "and datetime(" + "timestamp"
                + ") >= datetime('" + time
                + "', 'start of month','-1 month') and datetime(" + "timestamp"
                + ")<= datetime('" + time
                + "', 'start of month')";
        return recvlistquery(query_type, accountid, timequery);
    }

    public List<RecvBox> recvlistquery(int query_type, long accountid, String selection) {
        // selection is appended as raw SQL right after the accountId test, so it must be empty or
        // begin with "and". It may not add placeholders, because only two arguments are bound.
        return rawQuery("SELECT * FROM recvbox WHERE query_type = ? and accountId = ? "
                        + selection
                        + " order by "
                        + "timestamp"
                        + " desc ",
                new String[]{String.valueOf(query_type), String.valueOf(accountid)});
    }

    /** This account's messages of a query type whose content or contact contains text, newest first. */
    public List<RecvBox> search(int query_type, long accountid, String text) {
        // A null text gives the pattern "%null%", which then matches only that literal word.
        String like = "%" + text + "%";
        return rawQuery("SELECT * FROM recvbox WHERE query_type = ? and accountId = ? "
                        + "and (content like ? or sendername like ?) order by timestamp desc",
                new String[]{String.valueOf(query_type), String.valueOf(accountid), like, like});
    }
}
