/*
 * Gives data access to v2_contacks rows. It searches by nickname and bulk-deletes for one userid,
 * and it looks up a single row by its id column.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;
import android.util.Log;

import com.ralsarex.mobile72.js.data.model.V2Contacks;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class V2ContacksDaoImpl extends BaseDaoImpl<V2Contacks> {
    public V2ContacksDaoImpl(Context context) {
        super(new DBHelper(context));
    }
    public List<V2Contacks> Search(long userid,String nickname) {
        // Wraps the nickname as "%name%" for a substring match within this userid, and a null
        // nickname gives "%null%".
        return rawQuery("select * from v2_contacks WHERE userid = ? and nickname like ?",
                new String[]{String.valueOf(userid),String.valueOf("%"+nickname+"%") });
    }

    public void deleteByUserId(long userid) {
        // Inlines userid into the statement and removes all of that user's rows. The statement is
        // logged under the "UserDaoImpl" tag.
        String sql = "delete from v2_contacks where userid=" + userid;
        Log.d("UserDaoImpl", sql);
        execSql(sql,null);
    }

    public V2Contacks getContackByUserid(long id) {
        // Matches the id column, not userid, and returns the first row or null.
        List<V2Contacks> os = rawQuery("select * from v2_contacks where id = ?",
                new String[]{String.valueOf(id)});
        return os == null || os.size() <= 0 ? null : os.get(0);
    }
}
