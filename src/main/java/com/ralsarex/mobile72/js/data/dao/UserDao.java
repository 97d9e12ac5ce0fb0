package com.ralsarex.mobile72.js.data.dao;

import com.ralsarex.mobile72.js.data.model.User;
import com.tgb.lk.ahibernate.dao.BaseDao;

/**
 * 联系人信息
 *
 */
public interface UserDao extends BaseDao<User>{

}
