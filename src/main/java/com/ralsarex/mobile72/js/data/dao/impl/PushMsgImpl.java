/*
 * Gives data access to push_msg rows keyed by session. It fetches a user's rows for one session,
 * updates a session's unread count and last content, and fetches a row by message type.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.MsgBean;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class PushMsgImpl extends BaseDaoImpl<MsgBean> {
    public PushMsgImpl(Context context) {
        super(new DBHelper(context));
    }

    /**
     * Matches the second argument against session_id.
     */
    public List<MsgBean> querygroup(long userid, long fromuserid) {
        return rawQuery("select * from push_msg WHERE user_id = ? and session_id = ?",
                new String[]{String.valueOf(userid),String.valueOf(fromuserid) });
    }

    public void update(long session_id, int unread_num, String content,String time) {
        // Inlines the count and the session id, and binds content and time to the two placeholders
        // in that order. Every row with this session_id is changed, whatever its user_id.
        String sql = "update push_msg set unread_num=" + unread_num + ",content=?,time=? where session_id=" + session_id;
        execSql(sql, new String[]{content, time});
    }

    public MsgBean getV2ClusterByContackerid(int type) {
        // The query has no ORDER BY, so when several rows share the type, SQLite decides which one
        // comes first. An empty or null result returns null.
        List<MsgBean> os = rawQuery("select * from push_msg where msg_type = ?",
                new String[]{String.valueOf(type)});
        return os == null || os.size() <= 0 ? null : os.get(0);
    }
}
