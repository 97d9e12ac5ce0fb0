// Stand-in for the AHibernate ORM library (no registry serves it): maps @Table/@Column models onto
// Android's SQLite. Every @Column field of the class and its superclasses is a column (transient and
// private ones too); "_id" is the autoincrement key and is never written by insert/update.
package com.tgb.lk.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;
import com.tgb.lk.ahibernate.dao.BaseDao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BaseDaoImpl<T> implements BaseDao<T> {

    public static final String ID = "_id";

    private final SQLiteOpenHelper dbHelper;
    private final Class<T> clazz;
    private final String tableName;

    @SuppressWarnings("unchecked")
    public BaseDaoImpl(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
        this.clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        this.tableName = clazz.getAnnotation(Table.class).name();
    }

    /** The mapped fields of a model class, its superclasses first. */
    public static List<Field> columnFields(Class<?> c) {
        List<Field> fields = new ArrayList<Field>();
        if (c.getSuperclass() != null) {
            fields.addAll(columnFields(c.getSuperclass()));
        }
        for (Field f : c.getDeclaredFields()) {
            if (f.isAnnotationPresent(Column.class) && !Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /** The CREATE TABLE statement of a model class. */
    public static String createTableSql(Class<?> c) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(c.getAnnotation(Table.class).name()).append(" (")
                .append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columnFields(c)) {
            Column column = f.getAnnotation(Column.class);
            if (!ID.equals(column.name())) {
                String type = column.type().length() > 0 ? column.type()
                        : f.getType() == String.class ? "TEXT" : "INTEGER";
                sql.append(", ").append(column.name()).append(' ').append(type);
            }
        }
        return sql.append(')').toString();
    }

    private SQLiteDatabase db() {
        return dbHelper.getWritableDatabase();
    }

    public List<T> find() {
        return find(null, null, null, null, null, null, null);
    }

    public List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit) {
        return toList(db().query(tableName, columns, selection, selectionArgs, groupBy, having,
                orderBy, limit));
    }

    public T get(int id) {
        List<T> list = rawQuery("SELECT * FROM " + tableName + " WHERE " + ID + " = ?",
                new String[] {String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public long insert(T entity) {
        return db().insert(tableName, null, toValues(entity));
    }

    public void insertList(List<T> entities) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (T entity : entities) {
                db.insert(tableName, null, toValues(entity));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void update(T entity) {
        db().update(tableName, toValues(entity), ID + " = ?",
                new String[] {String.valueOf(idOf(entity))});
    }

    public void delete(int id) {
        db().delete(tableName, ID + " = ?", new String[] {String.valueOf(id)});
    }

    public List<T> rawQuery(String sql, String[] selectionArgs) {
        return toList(db().rawQuery(sql, selectionArgs));
    }

    public boolean isExist(String sql, String[] selectionArgs) {
        Cursor cursor = db().rawQuery(sql, selectionArgs);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public void execSql(String sql, Object[] args) {
        if (args == null) {
            db().execSQL(sql);
        } else {
            db().execSQL(sql, args);
        }
    }

    private Object idOf(T entity) {
        for (Field f : columnFields(clazz)) {
            if (ID.equals(f.getAnnotation(Column.class).name())) {
                try {
                    return f.get(entity);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return 0;
    }

    private ContentValues toValues(T entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columnFields(clazz)) {
                String name = f.getAnnotation(Column.class).name();
                Object value = f.get(entity);
                if (ID.equals(name)) {
                    continue;
                } else if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private List<T> toList(Cursor cursor) {
        List<T> list = new ArrayList<T>();
        try {
            Map<String, Integer> index = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                index.put(cursor.getColumnName(i), i);
            }
            List<Field> fields = columnFields(clazz);
            while (cursor.moveToNext()) {
                T entity = clazz.newInstance();
                for (Field f : fields) {
                    Integer i = index.get(f.getAnnotation(Column.class).name());
                    if (i != null && !cursor.isNull(i)) {
                        Class<?> type = f.getType();
                        if (type == String.class) {
                            f.set(entity, cursor.getString(i));
                        } else if (type == int.class || type == Integer.class) {
                            f.set(entity, cursor.getInt(i));
                        } else if (type == long.class || type == Long.class) {
                            f.set(entity, cursor.getLong(i));
                        } else if (type == boolean.class || type == Boolean.class) {
                            f.set(entity, cursor.getInt(i) != 0);
                        }
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
