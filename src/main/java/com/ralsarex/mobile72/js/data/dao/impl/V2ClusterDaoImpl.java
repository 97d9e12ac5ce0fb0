/*
 * Gives data access to v2cluster rows and adds a lookup by contackerId, scoped to the id that
 * ChmobileApplication.fetchMyselfId() returns.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.V2Cluster;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

/**
 * 消息模块
 *
 */

public class V2ClusterDaoImpl extends BaseDaoImpl<V2Cluster> {


    public V2ClusterDaoImpl(Context context) {
        super(new DBHelper(context));
    }


    public V2Cluster getV2ClusterByContackerid(long clusterId) {
        // Reads the user id on each call, so the result follows whatever fetchMyselfId returns at
        // that moment. Returns null when no row matches.
        List<V2Cluster> os = rawQuery("select * from v2cluster where contackerId = ? and userId = ?",
                new String[]{String.valueOf(clusterId), String.valueOf(ChmobileApplication.fetchMyselfId())});
        return os == null || os.size() <= 0 ? null : os.get(0);
    }

}
