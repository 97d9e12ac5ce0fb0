// Stand-in for the AHibernate ORM library (no registry serves it): the DAO calls the app makes.
package com.tgb.lk.ahibernate.dao;

import java.util.List;

public interface BaseDao<T> {

    List<T> find();

    List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit);

    T get(int id);

    long insert(T entity);

    void insertList(List<T> entities);

    void update(T entity);

    void delete(int id);

    List<T> rawQuery(String sql, String[] selectionArgs);

    boolean isExist(String sql, String[] selectionArgs);

    void execSql(String sql, Object[] args);
}
