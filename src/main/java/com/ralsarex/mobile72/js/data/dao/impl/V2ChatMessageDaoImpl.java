/*
 * Gives data access to V2ChatMessage records through the inherited BaseDaoImpl operations alone,
 * and each instance opens its own DBHelper from the given Context.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.V2ChatMessage;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

/**
 * 消息模块
 *
 */

public class V2ChatMessageDaoImpl extends BaseDaoImpl<V2ChatMessage> {


    public V2ChatMessageDaoImpl(Context context) {
        super(new DBHelper(context));
    }

}
