/*
 * Creates one table per model class from its ahibernate annotations. A version change drops them
 * all and recreates them, losing stored rows. getWritableDatabase caches the opened database in a
 * static field and returns it to every helper instance while it stays open and points at this
 * file. getReadableDatabase returns the same connection.
 */
package com.ralsarex.mobile72.js.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsarex.mobile72.js.data.model.Account;
import com.ralsarex.mobile72.js.data.model.AppDetail;
import com.ralsarex.mobile72.js.data.model.ColsubsResult;
import com.ralsarex.mobile72.js.data.model.CommonUser;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.MsgBean;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.SendBox;
import com.ralsarex.mobile72.js.data.model.SmsDraft;
import com.ralsarex.mobile72.js.data.model.SmsTemplate;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.V2ChatMessage;
import com.ralsarex.mobile72.js.data.model.V2Cluster;
import com.ralsarex.mobile72.js.data.model.V2Contacks;
import com.tgb.lk.ahibernate.annotation.Table;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

/**
 * The app's one database: a table per stored model. Every DAO and content provider makes its own
 * helper, so they all share one open connection.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "gxchild.db";
    private static final int DB_VERSION = 1;
    /**
     * onCreate runs only when the file is new, so a model added here reaches existing installs
     * only through onUpgrade, once DB_VERSION is raised.
     */
    private static final Class<?>[] MODELS = {Account.class, AppDetail.class, ColsubsResult.class,
            CommonUser.class, FavBox.class, Group.class, MsgBean.class, RecvBox.class,
            SendBox.class, SmsDraft.class, SmsTemplate.class, User.class, V2ChatMessage.class,
            V2Cluster.class, V2Contacks.class};

    private static SQLiteDatabase database;

    private final String path;

    public DBHelper(Context context) {
        // The application context keeps the helper from holding on to an activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        path = context.getDatabasePath(DB_NAME).getPath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> model : MODELS) {
            db.execSQL(BaseDaoImpl.createTableSql(model));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> model : MODELS) {
            // Every model must carry @Table, since getAnnotation returns null otherwise and this
            // line throws.
            db.execSQL("DROP TABLE IF EXISTS " + model.getAnnotation(Table.class).name());
        }
        onCreate(db);
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // The database is reopened when none is cached, when the cached one is closed, or when it
        // is a database at another path.
        if (database == null || !database.isOpen() || !path.equals(database.getPath())) {
            database = super.getWritableDatabase();
        }
        return database;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }
}
