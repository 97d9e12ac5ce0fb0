/*
 * Content provider over the SQLite table "groups", reached through a DBHelper created in onCreate.
 * A UriMatcher maps each URI to the whole table, one numeric row id, or a column filter written as
 * groups/<column>/<value>. Each of query, update and delete switches on that match, builds a WHERE
 * clause from the path, and joins it with the caller's selection. Insert accepts only the table
 * URI. Every write notifies observers of the URI it was given.
 */
package com.ralsarex.mobile72.gxchild.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsarex.mobile72.js.util.DBHelper;

import java.util.HashMap;

public class GroupsContentProvider extends ContentProvider {

    /**
     * Matched by the UriMatcher as the host of every URI; a URI with any other authority gets
     * NO_MATCH and is rejected with IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.ralsarex.mobile72.gxchild.data.provider.groupscontentprovider";
    private static final String TABLE_NAME = "groups";
    private DBHelper dbHelper;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "groups");
    public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
    /**
     * None of the field URIs matches on its own, since each pattern needs a value segment after
     * the column. Callers append one: withAppendedPath(GROUPNAME_FIELD_CONTENT_URI, "family")
     * gives groups/groupname/family, which is routed as GROUPS_GROUPNAME.
     */
    public static final Uri GROUPNAME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/groupname");
    public static final Uri GROUPTYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/grouptype");
    public static final Uri GROUPID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/groupid");
    public static final Uri ACCOUNTID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/accountid");
    public static final Uri GROUPMEMBERSCOUNT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/groupmemberscount");
    public static final Uri CHECKED_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/checked");

    /**
     * Used by query whenever the caller passes a null or empty sortOrder.
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";
    public static final String _ID = "_id";
    /**
     * Camel-case names used as keys of the projection map; the SQL text built below uses the
     * lowercase forms, which SQLite treats as the same identifiers.
     */
    public static final String GROUPNAME = "groupName";
    public static final String GROUPTYPE = "groupType";
    public static final String GROUPID = "groupId";
    public static final String ACCOUNTID = "accountId";
    public static final String GROUPMEMBERSCOUNT = "groupMembersCount";
    public static final String CHECKED = "checked";
    
    /**
     * Codes returned by URL_MATCHER.match; each CRUD method switches on them.
     */
    private static final int GROUPS = 1;
    private static final int GROUPS__ID = 2;
    private static final int GROUPS_GROUPNAME = 3;
    private static final int GROUPS_GROUPTYPE = 4;
    private static final int GROUPS_GROUPID = 5;
    private static final int GROUPS_ACCOUNTID = 6;
    private static final int GROUPS_GROUPMEMBERSCOUNT = 7;
    private static final int GROUPS_CHECKED = 8;
    
    /**
     * Built with NO_MATCH as its root code, so an unregistered URI matches -1 and falls to the
     * default branch of each switch.
     */
    private static final UriMatcher URL_MATCHER;
    
    /**
     * Used only for the whole-table query: requested names are translated through it, so groupName
     * becomes groupname. Other URIs pass the projection through unchanged.
     */
    private static HashMap<String, String> GROUPS_PROJECTION_MAP;
    
    static{
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), GROUPS);
        // "#" matches only a digit segment, so groups/5 routes here while groups/groupname has no
        // third segment and matches nothing.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", GROUPS__ID);
        // "*" matches any single segment, so the filter value is always path segment 2 of a
        // three-segment path.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/groupname" + "/*", GROUPS_GROUPNAME);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/grouptype" + "/*", GROUPS_GROUPTYPE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/groupid" + "/*", GROUPS_GROUPID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/accountid" + "/*", GROUPS_ACCOUNTID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/groupmemberscount" + "/*", GROUPS_GROUPMEMBERSCOUNT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/checked" + "/*", GROUPS_CHECKED);
    }
    
    static{
        GROUPS_PROJECTION_MAP = new HashMap<String, String>();
        GROUPS_PROJECTION_MAP.put(_ID, _ID);
        GROUPS_PROJECTION_MAP.put(GROUPNAME, "groupname");
        GROUPS_PROJECTION_MAP.put(GROUPTYPE, "grouptype");
        GROUPS_PROJECTION_MAP.put(GROUPID, "groupid");
        GROUPS_PROJECTION_MAP.put(ACCOUNTID, "accountid");
        GROUPS_PROJECTION_MAP.put(GROUPMEMBERSCOUNT, "groupmemberscount");
        GROUPS_PROJECTION_MAP.put(CHECKED, "checked");
    }
    
    /**
     * Left empty because the platform creates the provider with this no-argument constructor;
     * setup belongs in onCreate.
     */
    public GroupsContentProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs){
        // The database comes from dbHelper, so onCreate must have run before any call.
        SQLiteDatabase mDB = dbHelper.getWritableDatabase();
        int count;
        switch (URL_MATCHER.match(uri)) {
        case GROUPS:
            count = mDB.delete(TABLE_NAME, selection, selectionArgs);
            break;
        case GROUPS__ID:
            // Segment 1 is the row id, and the matcher only routes digit-only segments here. That
            // is why this value is concatenated without quoting, unlike the text filters below.
            String __id = uri.getPathSegments().get(1);
            // The caller's selection is wrapped in parentheses so that an OR inside it cannot
            // widen the id filter: id 5 with selection "checked=1 OR checked=2" becomes _id=5 AND
            // (checked=1 OR checked=2).
            count = mDB.delete(TABLE_NAME, _ID + "=" + __id
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        case GROUPS_GROUPNAME:
            // sqlEscapeString quotes the value and doubles any single quote inside it, so O'Neil
            // becomes 'O''Neil' and stays one string literal in the WHERE clause.
            String groupname= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, "groupname" + "=" + groupname
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        case GROUPS_GROUPTYPE:
            String grouptype= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, "grouptype" + "=" + grouptype
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        case GROUPS_GROUPID:
            String groupid= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, "groupid" + "=" + groupid
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        case GROUPS_ACCOUNTID:
            String accountid= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, "accountid" + "=" + accountid
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        case GROUPS_GROUPMEMBERSCOUNT:
            String groupmemberscount= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
            count = mDB.delete(TABLE_NAME, "groupmemberscount" + "=" + groupmemberscount
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        case GROUPS_CHECKED:
            String checked= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
            // CHECKED is "checked", the same lowercase form the other branches spell out.
            count = mDB.delete(TABLE_NAME, CHECKED + "=" + checked
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // Observers of exactly this URI and of its ancestors are notified, whatever count was.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri){
        // Only the table URI reports a directory type. The row-id URI and every column-filter URI
        // report the item type, even though a filter can match several rows.
        String back = "";
        switch (URL_MATCHER.match(uri)) {
        case GROUPS:
            back = "vnd.android.cursor.dir/vnd.com.linkage.mobile72.gxchild.data.provider.groups";
            break;
        case GROUPS__ID:
            back = "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.groups";
            break;
        case GROUPS_GROUPNAME:
            back = "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.groups";
            break;
        case GROUPS_GROUPTYPE:
            back = "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.groups";
            break;
        case GROUPS_GROUPID:
            back = "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.groups";
            break;
        case GROUPS_ACCOUNTID:
            back = "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.groups";
            break;
        case GROUPS_GROUPMEMBERSCOUNT:
            back = "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.groups";
            break;
        case GROUPS_CHECKED:
            back = "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.groups";
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return back;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues){
        SQLiteDatabase mDB = dbHelper.getWritableDatabase();
        long rowID;
        ContentValues values;
        // Copying into a new ContentValues leaves the caller's object as it was, and a null
        // argument becomes an empty set.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        // Insert accepts only the table URI; a row-id or filter URI throws here after the database
        // has already been opened.
        if (URL_MATCHER.match(uri) != GROUPS) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // The second argument is passed as SQLiteDatabase's null-column hack, which it uses when
        // values is empty.
        rowID = mDB.insert(TABLE_NAME, TABLE_NAME, values);
        if (rowID > 0) {
            Uri insertUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        // Only creates the helper; the database itself opens on the first get…Database call in the
        // methods above. new never yields null, so this returns true.
        dbHelper = new DBHelper(getContext());
        return dbHelper != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder)
    {
        // Opening the database here means every call, even one that ends in the unknown-URL
        // exception, opens it first.
        SQLiteDatabase mDB = dbHelper.getReadableDatabase(); 
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (URL_MATCHER.match(uri)) {
        case GROUPS:
            qb.setTables(TABLE_NAME);
            // The projection map is applied only in this branch; the filtered branches pass the
            // caller's projection through as given.
            qb.setProjectionMap(GROUPS_PROJECTION_MAP);
            break;
        case GROUPS__ID:
            qb.setTables(TABLE_NAME);
            // appendWhere text is combined by SQLiteQueryBuilder with the caller's selection using
            // AND, so a filter and a selection both restrict the rows.
            qb.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
            break;
        case GROUPS_GROUPNAME:
            qb.setTables(TABLE_NAME);
            qb.appendWhere("groupname" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
            break;
        case GROUPS_GROUPTYPE:
            qb.setTables(TABLE_NAME);
            qb.appendWhere("grouptype" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
            break;
        case GROUPS_GROUPID:
            qb.setTables(TABLE_NAME);
            qb.appendWhere("groupid" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
            break;
        case GROUPS_ACCOUNTID:
            qb.setTables(TABLE_NAME);
            qb.appendWhere("accountid" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
            break;
        case GROUPS_GROUPMEMBERSCOUNT:
            qb.setTables(TABLE_NAME);
            qb.appendWhere("groupmemberscount" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
            break;
        case GROUPS_CHECKED:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(CHECKED + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        String orderBy;
        // Covers both null and "", falling back to ascending _id.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }
        // No GROUP BY or HAVING is applied.
        Cursor c = qb.query(mDB, projection, selection, selectionArgs,
                null, null, orderBy);
        // Tell the cursor what uri to watch, so it knows when its source data
        // changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs)
    {
        // Update follows the same routing and WHERE building as delete; only the SQL call differs.
        SQLiteDatabase mDB = dbHelper.getWritableDatabase();
        int count;
        switch (URL_MATCHER.match(uri)) {
        case GROUPS:
            count = mDB.update(TABLE_NAME, values, selection, selectionArgs);
            break;
        case GROUPS__ID:
            String __id = uri.getPathSegments().get(1);
            // With id 7 and no selection, the clause is just _id=7; an empty selection adds
            // nothing.
            count = mDB.update(TABLE_NAME, values, _ID + "=" + __id
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        case GROUPS_GROUPNAME:
            String groupname = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, "groupname" + "=" + groupname
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        case GROUPS_GROUPTYPE:
            String grouptype = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, "grouptype" + "=" + grouptype
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        case GROUPS_GROUPID:
            String groupid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, "groupid" + "=" + groupid
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        case GROUPS_ACCOUNTID:
            String accountid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, "accountid" + "=" + accountid
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        case GROUPS_GROUPMEMBERSCOUNT:
            String groupmemberscount = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, "groupmemberscount" + "=" + groupmemberscount
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        case GROUPS_CHECKED:
            String checked = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
            count = mDB.update(TABLE_NAME, values, CHECKED + "=" + checked
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : ""), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // Notification goes out even when count is 0, for the URI given rather than for each
        // changed row.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
