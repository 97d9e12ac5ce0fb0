/*
 * Gives data access to CommonUser records through the inherited BaseDaoImpl operations alone,
 * backed by a DBHelper created for each instance from the Context.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.CommonUser;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class CommonUserDaoImpl extends BaseDaoImpl<CommonUser> {
    public CommonUserDaoImpl(Context context) {
        super(new DBHelper(context));
    }
}
