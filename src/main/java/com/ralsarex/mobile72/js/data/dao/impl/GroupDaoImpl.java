/*
 * Gives data access to the groups table: it lists an account's groups filtered by a type list that
 * the caller supplies, and it rewrites a group's member count.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;
import android.util.Log;

import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

/**
 * 群组信息
 *
 */
public class GroupDaoImpl extends BaseDaoImpl<Group> {

    public GroupDaoImpl(Context context) {
        super(new DBHelper(context));
    }

    /**
     * grouptypes is spliced in verbatim after "in", so it must carry its own parentheses, as in
     * "(1,2)".
     */
    public List<Group> querygroup(long accountid, String grouptypes) {
        return rawQuery("select * from groups WHERE accountid = ? and groupType in " + grouptypes,
                new String[]{String.valueOf(accountid)});
    }

    public void updateNum(long groupId, int num) {
        // Inlines both values, so groupId 7 and num 3 give "...groupMembersCount=3 where
        // groupId=7" with no bound arguments.
        String sql = "update  groups set groupMembersCount=" + num + " where groupId=" + groupId ;
        Log.d("UserDaoImpl", sql);
        execSql(sql,null);
    }
}
