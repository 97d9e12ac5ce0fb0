/*
 * Gives data access to AppDetail rows and adds a name search to the inherited operations, with a
 * DBHelper built for each instance.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.AppDetail;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class AppDaoImpl extends BaseDaoImpl<AppDetail> {
    public AppDaoImpl(Context context) {
        super(new DBHelper(context));
    }

    /**
     * Matches on a substring of app_name, so "mail" becomes the bound pattern "%mail%". A null
     * argument becomes "%null%" through String.valueOf.
     */
    public List<AppDetail> Search(String nickname) {
        return rawQuery("select * from app_detail WHERE app_name like ?",
                new String[]{"%"+ new StringBuilder(String.valueOf(nickname))+"%" });
    }

}
