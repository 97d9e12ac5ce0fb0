/*
 * Keeps chat messages in a SQLite database of its own and serves them through content URIs that
 * URL_MATCHER sorts into cases. Queries read either the messages table, narrowed by a buddy or
 * group id taken from the URI, or the threads view. Inserts and deletes touch only messages. After
 * each one, notifyLists signals that buddy's list, that group's list and the threads URI, so
 * cursors registered on those URIs are told to reload. Updates are refused.
 */
package com.ralsarex.mobile72.js.im.common;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The Ws tables in their own database: messages, and threads as a view holding the latest
 * one-to-one message of each user and buddy. Lists are ascending by _id, threads newest first.
 */
public class WsProvider extends ContentProvider {

    /**
     * Codes URL_MATCHER returns for each pattern; query, getType, insert and delete each switch on
     * them.
     */
    private static final int MESSAGES = 1;
    private static final int MESSAGES_ID = 2;
    private static final int MESSAGES_BY_BUDDY = 3;
    private static final int MESSAGES_BY_GROUP = 4;
    private static final int THREADS = 5;
    private static final int THREADS_ID = 6;

    private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // "#" matches only a numeric segment, so messagesByBuddy/42 gives MESSAGES_BY_BUDDY while
        // messagesByBuddy/abc gives NO_MATCH and reaches the default branches.
        URL_MATCHER.addURI(Ws.AUTHORITY, "messages", MESSAGES);
        URL_MATCHER.addURI(Ws.AUTHORITY, "messages/#", MESSAGES_ID);
        URL_MATCHER.addURI(Ws.AUTHORITY, "messagesByBuddy/#", MESSAGES_BY_BUDDY);
        URL_MATCHER.addURI(Ws.AUTHORITY, "messagesByGroup/#", MESSAGES_BY_GROUP);
        URL_MATCHER.addURI(Ws.AUTHORITY, "threads", THREADS);
        URL_MATCHER.addURI(Ws.AUTHORITY, "threads/#", THREADS_ID);
    }

    /**
     * Version 1 with an empty onUpgrade, so raising the version leaves the existing table and view
     * as they are.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "ws.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // group_id defaults to 0, so a row inserted without it counts as one-to-one for the
            // threads view and for thread deletes.
            db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, sender_id INTEGER,"
                    + " body TEXT, is_inbound INTEGER, type INTEGER, sent_time INTEGER, received_time INTEGER,"
                    + " outbound_status INTEGER, group_id INTEGER DEFAULT 0, user_id INTEGER)");
            // The correlated subquery keeps, for each user_id and sender_id pair among one-to-one
            // rows, only the row with the largest _id. Rows 3, 7 and 9 of user 1 with buddy 5 thus
            // give one thread whose _id is 9.
            db.execSQL("CREATE VIEW threads AS SELECT _id, sender_id AS buddy_id, body AS msg_body, _id AS msg_id,"
                    + " is_inbound AS msg_is_inbound, outbound_status AS msg_outbound_status,"
                    + " received_time AS msg_receive_time, sent_time AS msg_sent_time, type AS msg_type,"
                    + " 0 AS unread_count, user_id FROM messages m WHERE group_id = 0 AND _id ="
                    + " (SELECT max(_id) FROM messages WHERE group_id = 0 AND user_id = m.user_id AND sender_id = m.sender_id)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // The database file is opened only on the first getReadableDatabase or getWritableDatabase
        // call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Messages default to ascending and threads to descending, and any non-empty sortOrder
        // from the caller replaces either.
        String orderBy = "_id ASC";
        switch (URL_MATCHER.match(uri)) {
            case MESSAGES:
                qb.setTables("messages");
                break;
            case MESSAGES_BY_BUDDY:
                qb.setTables("messages");
                // The id is ANDed with the caller's selection by SQLiteQueryBuilder.
                qb.appendWhere("sender_id=" + ContentUris.parseId(uri));
                break;
            case MESSAGES_BY_GROUP:
                qb.setTables("messages");
                qb.appendWhere("group_id=" + ContentUris.parseId(uri));
                break;
            case THREADS:
                qb.setTables("threads");
                orderBy = "_id DESC";
                break;
            // messages/<id> and threads/<id> also land here and throw.
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        }
        Cursor c = qb.query(mOpenHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
        // The cursor watches the URI it was asked for, which the matching notifyLists call signals
        // after an insert or delete.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Unmatched URIs fall through to the message directory type.
        switch (URL_MATCHER.match(uri)) {
            case MESSAGES_ID:
                return "vnd.android.cursor.item/vnd.ws.message";
            case THREADS_ID:
                return "vnd.android.cursor.item/vnd.ws.thread";
            case THREADS:
                return "vnd.android.cursor.dir/vnd.ws.thread";
            default:
                return "vnd.android.cursor.dir/vnd.ws.message";
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the messages collection accepts inserts.
        if (URL_MATCHER.match(uri) != MESSAGES) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // SQLiteDatabase.insert returns -1 when the row can't be written.
        long rowId = mOpenHelper.getWritableDatabase().insert("messages", null, values);
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        // When group_id is absent the column default 0 was stored, so 0 is notified. sender_id
        // must be present, since a null can't be unboxed into notifyLists's long.
        Long groupId = values.getAsLong("group_id");
        notifyLists(values.getAsLong("sender_id"), groupId == null ? 0 : groupId);
        // The returned messages/<rowId> is a URI delete accepts.
        return ContentUris.withAppendedId(Ws.MessageTable.CONTENT_URI, rowId);
    }

    /**
     * messages/<id> deletes one message; threads/<id> the whole conversation that message ends.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where;
        switch (URL_MATCHER.match(uri)) {
            case MESSAGES_ID:
                where = "_id=" + ContentUris.parseId(uri);
                break;
            case THREADS_ID:
                // A thread's id is the _id of its latest message, so threads/9 deletes every
                // one-to-one row sharing that message's user and buddy.
                long id = ContentUris.parseId(uri);
                where = "group_id = 0 AND user_id = (SELECT user_id FROM messages WHERE _id=" + id + ")"
                        + " AND sender_id = (SELECT sender_id FROM messages WHERE _id=" + id + ")";
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // Parentheses keep an OR in the caller's selection from widening the delete.
        if (!TextUtils.isEmpty(selection)) {
            where += " AND (" + selection + ")";
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The row named by the URI is read before deleting because it is gone afterwards. For
        // threads/<id> it is the latest message, which has the same buddy as the whole thread.
        Cursor row = db.query("messages", new String[] { "sender_id", "group_id" }, "_id=?",
                new String[] { uri.getLastPathSegment() }, null, null, null);
        boolean found = row.moveToFirst();
        int count = db.delete("messages", where, selectionArgs);
        // An id that matched no row notifies nothing.
        if (found) {
            notifyLists(row.getLong(0), row.getLong(1));
        }
        row.close();
        return count;
    }

    /**
     * Tells the lists a message of this buddy or group shows in: its conversation and the threads
     * (Robolectric tells only the observers of the URI notified and of its parents).
     */
    private void notifyLists(long buddyId, long groupId) {
        // One-to-one messages notify messagesByGroup/0 as well.
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(ContentUris.withAppendedId(Ws.MessageTable.CONTENT_URI_MESSAGES_BY_BUDDY_ID, buddyId), null);
        resolver.notifyChange(ContentUris.withAppendedId(Ws.MessageTable.CONTENT_URI_MESSAGES_BY_GROUP_ID, groupId), null);
        resolver.notifyChange(Ws.ThreadTable.CONTENT_URI, null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws.
        throw new UnsupportedOperationException("Cannot update " + uri);
    }
}
