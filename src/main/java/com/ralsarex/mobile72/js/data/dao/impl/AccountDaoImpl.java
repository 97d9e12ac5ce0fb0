/*
 * Gives data access to Account records through the inherited BaseDaoImpl operations alone, and
 * each instance opens its own DBHelper from the given Context.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.Account;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

public class AccountDaoImpl extends BaseDaoImpl<Account> {
    public AccountDaoImpl(Context context) {
        super(new DBHelper(context));
    }
}
