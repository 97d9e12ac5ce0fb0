/*
 * Queries sendbox rows for one account and query type, always with the newest timestamp first. It
 * can return the latest single row, rows in the month of a given time or in the month before it,
 * rows that match an extra SQL fragment, or rows whose content or receiver contains some text. The
 * month helpers build a date condition and route it through sendlistquery, which appends it to the
 * fixed filter.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.SendBox;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class SendBoxDaoImpl extends BaseDaoImpl<SendBox> {
    private final String sendsql = "SELECT * FROM sendbox WHERE query_type = ? and accountId = ? order by "
            + "timestamp"
            + " desc ";

    public SendBoxDaoImpl(Context context) {
        super(new DBHelper(context));
    }

    /**
     * Returns a list that holds at most the single newest row, or an empty list when no row
     * matches.
     */
    public List<SendBox> sendlistqueryone(int query_type, long accountid) {
        return rawQuery("SELECT * FROM sendbox WHERE query_type = ? and accountId = ? order by "
                        + "timestamp"
                        + " desc LIMIT 1",
                new String[]{String.valueOf(query_type), String.valueOf(accountid)});
    }

    public List<SendBox> sendlistquerycurrentmonth(int query_type, long accountid, String time) {
        // time is any string that SQLite's datetime accepts. The range runs from midnight on the
        // first day of that time's month to midnight on the first day of the next month, with both
        // ends inclusive. An unparsable time yields NULL and matches nothing.
        String timequery = "and datetime(" + "timestamp"
                + ") >= datetime('" + time
                + "', 'start of month') and datetime(" + "timestamp"
                + ")<= datetime('" + time
                + "', 'start of month','+1 month')";
        return sendlistquery(query_type, accountid, timequery);
    }

    public List<SendBox> sendlistquerylastmonth(int query_type, long accountid, String time) {
        // Covers the previous month up to and including midnight on the current month's first day.
        // A row stamped at exactly that instant also appears in the current-month result.
        String timequery = "and datetime(" + "timestamp"
                + ") >= datetime('" + time
                + "', 'start of month','-1 month') and datetime(" + "timestamp"
                + ")<= datetime('" + time
                + "', 'start of month')";
        return sendlistquery(query_type, accountid, timequery);
    }

    public List<SendBox> sendlistquery(int query_type, long accountid, String selection) {
        // selection is appended as raw SQL after the accountId test, so it must be empty or start
        // with "and". It may not add placeholders, because only two arguments are bound.
        return rawQuery("SELECT * FROM sendbox WHERE query_type = ? and accountId = ? "
                        + selection
                        + " order by "
                        + "timestamp"
                        + " desc ",
                new String[]{String.valueOf(query_type), String.valueOf(accountid)});
    }

    /** This account's messages of a query type whose content or contact contains text, newest first. */
    public List<SendBox> search(int query_type, long accountid, String text) {
        // Matches the pattern against receiver rather than sendername, and a null text gives
        // "%null%".
        String like = "%" + text + "%";
        return rawQuery("SELECT * FROM sendbox WHERE query_type = ? and accountId = ? "
                        + "and (content like ? or receiver like ?) order by timestamp desc",
                new String[]{String.valueOf(query_type), String.valueOf(accountid), like, like});
    }
}
