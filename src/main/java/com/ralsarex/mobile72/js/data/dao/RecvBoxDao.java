/*
 * Typed data-access contract for RecvBox records that adds nothing to BaseDao.
 */
package com.ralsarex.mobile72.js.data.dao;

import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.tgb.lk.ahibernate.dao.BaseDao;

public interface RecvBoxDao extends BaseDao<RecvBox>{
}
