/*
 * Reads and deletes user rows for an account, by group, by common-contact membership, by recency,
 * by the type threshold, or as a single row by userId. The queries that take grouptypes splice it
 * in verbatim, so it must be a parenthesized list such as "(1,2)". Those queries keep only users
 * whose group has a type in that list.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class UserDaoImpl extends BaseDaoImpl<User> {

    public UserDaoImpl(Context context) {
        super(new DBHelper(context));
    }

    /**
     * Matches the argument against groupId, not userId.
     */
    public List<User> queryall(long userid) {
        return rawQuery("select * from user where groupId = ? ",
                new String[]{String.valueOf(userid)});
    }

    public List<User> querycommon(long userid, String grouptypes) {
        // Keeps the users listed in commonuser for this account. Of those, it keeps only the row
        // with the highest _id for each userId across the whole table, so a userId whose newest
        // row belongs to another account is dropped entirely.
        String sql = "select * from user where userId in (select userid FROM commonuser where accountId = '" + String.valueOf(userid) + "') and accountid = '" + String.valueOf(userid) + "'"
                + " and _id in (select Max(_id) from user group by userId)" + " and groupId in ( select _id from groups WHERE groupType in " + grouptypes + ")";
        LogUtil.d("UserDaoImpl", sql);
        return rawQuery(sql,
                null);
    }

    public List<User> queryrecent(String datetemp, long userid, String grouptypes) {
        // Binds datetemp and compares it through SQLite's datetime, so an unparsable value makes
        // the comparison NULL and the query returns nothing.
        String sql = "select * from user where datetime(timestamp) >= datetime(?) and accountid = '" + String.valueOf(userid) + "'" + " and groupId in ( select _id from groups WHERE groupType in " + grouptypes + ")";
        LogUtil.d("UserDaoImpl", sql);
        return rawQuery(sql,
                new String[]{String.valueOf(datetemp)});

    }

    public List<User> queryFmlNum(long accountid) {
        // The quoted '10' is compared under the type column's affinity, so the result depends on
        // how that column is declared.
        String sql = "select * from user where type>='10' and accountid = '" + String.valueOf(accountid) + "'";
        LogUtil.d("UserDaoImpl", sql);
        return rawQuery(sql,
                null);

    }

    public void deleteFmlNum(long accountid) {
        // Removes exactly the rows that queryFmlNum returns for the same account.
        String sql = "delete from user where type>='10' and accountid = '" + String.valueOf(accountid) + "'";
        LogUtil.d("UserDaoImpl", sql);
        execSql(sql, null);
    }

    public User getUserByUserid(long userid) {
        // Matches across all accounts. It returns the first row that SQLite gives, or null when no
        // row matches.
        List<User> os = rawQuery("select * from user where userId = ?",
                new String[]{String.valueOf(userid)});
        return os == null || os.size() <= 0 ? null : os.get(0);
    }
}
