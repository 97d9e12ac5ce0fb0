/*
 * Exposes one SQLite table of user records through the Android ContentProvider interface,
 * addressed by URIs under a single authority. URL_MATCHER turns each incoming URI into an integer
 * code: the bare table URI, a numeric row id, or a column name followed by a value. query, update
 * and delete turn that code into a WHERE condition on the matching column, while insert accepts
 * only the bare table URI. Every operation gets its database from the DBHelper made in onCreate,
 * so it relies on onCreate having run first. Writes call notifyChange and query cursors watch
 * their request URI, so observers can reload after changes.
 */
package com.ralsarex.mobile72.gxchild.data.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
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
import com.ralsarex.mobile72.js.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class UserContentProvider extends ContentProvider {

	/**
	 * Serves both as the SQL table name and as the first path segment of every URI below. It is
	 * already lowercase, so the toLowerCase() calls leave it as "user".
	 */
	private static final String TABLE_NAME = "user";
	
	/**
	 * Match codes returned by URL_MATCHER. Each must stay distinct, because every switch below
	 * picks its WHERE column from the code alone. Code 2 is the numeric row-id form and codes 3 to
	 * 18 are the column-plus-value forms.
	 */
	private static final int USER = 1;
	private static final int USER__ID = 2;
	private static final int USER_TIMESTAMP = 3;
	private static final int USER_TEL = 4;
	private static final int USER_CLASSNAME = 5;
	private static final int USER_SEX = 6;
	private static final int USER_SCHOOL = 7;
	private static final int USER_PROVINCE_ADD = 8;
	private static final int USER_NAME = 9;
	private static final int USER_NICKNAME = 10;
	private static final int USER_PROFILE_URL = 11;
	private static final int USER_ISSEND = 12;
	private static final int USER_REMOTE_ID = 13;
	private static final int USER_USERID = 14;
	private static final int USER_GROUPID = 15;
	private static final int USER_ACCOUNTID = 16;
	private static final int USER_CHECKED = 17;
	private static final int USER_TYPE = 18;
	
	
	

	/**
	 * Client-facing keys in camel case. The table columns they stand for are the lowercase
	 * "userid", "groupid" and "accountid", which the URI patterns, USER_PROJECTION_MAP and the
	 * literal WHERE strings below use instead.
	 */
	public static final String USERID = "userId";
	public static final String GROUPID = "groupId";
	public static final String ACCOUNTID = "accountId";
	
	/**
	 * Must equal the authority under which the provider is registered, since every URI and every
	 * URL_MATCHER pattern is built from it.
	 */
	public static final String AUTHORITY = "com.ralsarex.mobile72.gxchild.data.provider.usercontentprovider";
	
	/**
	 * Primary key column, used for single-row URIs, for the URI that insert returns and for the
	 * default sort.
	 */
	public static final String _ID = "_id";

	public static final String TIMESTAMP = "timestamp";
	public static final String TEL = "tel";
	public static final String CLASSNAME = "classname";
	public static final String SEX = "sex";
	public static final String SCHOOL = "school";
	public static final String PROVINCE_ADD = "province_add";
	public static final String NAME = "name";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_URL = "profile_url";
	public static final String ISSEND = "issend";
	public static final String REMOTE_ID = "remote_id";
	public static final String CHECKED = "checked";
	public static final String TYPE = "type";
	
	
	
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);
	
	/**
	 * Gives the same string as CONTENT_URI because the table name is already lowercase. Appending
	 * a numeric id, for example ContentUris.withAppendedId(_ID_FIELD_CONTENT_URI, 7), yields
	 * user/7, which matches USER__ID.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase());

	public static final Uri TIMESTAMP_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/" + TIMESTAMP);
	public static final Uri TEL_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/" + TEL);
	public static final Uri CLASSNAME_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/" + CLASSNAME);
	public static final Uri SEX_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/" + SEX);
	public static final Uri SCHOOL_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/" + SCHOOL);
	public static final Uri PROVINCE_ADD_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PROVINCE_ADD);
	
	public static final Uri NAME_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + NAME);
	
	public static final Uri NICKNAME_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + NICKNAME);
	
	
	public static final Uri PROFILE_URL_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PROFILE_URL);
	
	public static final Uri ISSEND_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ISSEND);
	public static final Uri REMOTE_ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + REMOTE_ID);
	/**
	 * These segments are written in lowercase by hand and must stay identical to the literal
	 * "userid", "groupid" and "accountid" patterns registered in the static block.
	 */
	public static final Uri USERID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/userid");
	public static final Uri GROUPID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/groupid");
	
	public static final Uri ACCOUNTID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/accountid");
	public static final Uri CHECKED_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/checked");
	public static final Uri TYPE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/type");
	
	
	
	/**
	 * Applied by query when the caller passes a null or empty sort, giving rows in ascending _id
	 * order.
	 */
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
	
	/**
	 * Starts with NO_MATCH (-1) for its root, so any URI not registered below returns -1 and
	 * reaches the default branch of each switch, which throws IllegalArgumentException.
	 */
	private static final UriMatcher URL_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), USER);
		// The # wildcard accepts only a numeric segment, so user/42 gives USER__ID while user/tel
		// gives no match at all, which is why the field URIs need a value appended.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", USER__ID);
		// The * wildcard accepts any text in the third segment, so user/timestamp/anything gives
		// USER_TIMESTAMP. The same three-segment shape is repeated for each column below.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + TIMESTAMP + "/*",
				USER_TIMESTAMP);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + TEL + "/*",
				USER_TEL);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + CLASSNAME + "/*",
				USER_CLASSNAME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SEX + "/*",
				USER_SEX);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SCHOOL + "/*",
				USER_SCHOOL);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PROVINCE_ADD + "/*",
				USER_PROVINCE_ADD);
		
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + NAME + "/*",
				USER_NAME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + NICKNAME + "/*",
				USER_NICKNAME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PROFILE_URL + "/*",
				USER_PROFILE_URL);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + ISSEND + "/*",
				USER_ISSEND);
		
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + REMOTE_ID + "/*",
				USER_REMOTE_ID);
		// These three patterns use the lowercase column names written out literally, not the
		// camel-case USERID, GROUPID and ACCOUNTID constants, so a URI built from those constants
		// would not match.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + "userid" + "/*",
				USER_USERID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + "groupid" + "/*",
				USER_GROUPID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + "accountid" + "/*",
				USER_ACCOUNTID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + CHECKED + "/*",
				USER_CHECKED);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" +  "type" + "/*",
				USER_TYPE);
		
	}

	/**
	 * Maps projection names asked for by callers to real column names. Only the USER branch of
	 * query installs it; the other branches pass the caller's projection through unchanged.
	 */
	private static HashMap<String, String> USER_PROJECTION_MAP;
	static {
		

		USER_PROJECTION_MAP = new HashMap<String, String>();
		USER_PROJECTION_MAP.put(_ID, _ID);
		USER_PROJECTION_MAP.put(TIMESTAMP, TIMESTAMP);
		USER_PROJECTION_MAP.put(TEL, TEL);
		USER_PROJECTION_MAP.put(CLASSNAME, CLASSNAME);
		USER_PROJECTION_MAP.put(SEX, SEX);
		USER_PROJECTION_MAP.put(SCHOOL, SCHOOL);
		USER_PROJECTION_MAP.put(PROVINCE_ADD, PROVINCE_ADD);
		
		USER_PROJECTION_MAP.put(NAME, NAME);
		USER_PROJECTION_MAP.put(NICKNAME, NICKNAME);
		USER_PROJECTION_MAP.put(PROFILE_URL, PROFILE_URL);
		USER_PROJECTION_MAP.put(ISSEND, ISSEND);
		
		USER_PROJECTION_MAP.put(REMOTE_ID, REMOTE_ID);
		// Translates camel-case keys to lowercase columns, so a projection of {USERID} on the bare
		// table URI selects the userid column.
		USER_PROJECTION_MAP.put(USERID, "userid");
		USER_PROJECTION_MAP.put(GROUPID, "groupid");
		USER_PROJECTION_MAP.put(ACCOUNTID, "accountid");
		USER_PROJECTION_MAP.put(CHECKED, CHECKED);
		USER_PROJECTION_MAP.put(TYPE, TYPE);
		
		
	}

	/**
	 * Set once in onCreate and shared by query, insert, delete, update and applyBatch. Each call
	 * asks it for a database handle rather than keeping one in a field.
	 */
	private DBHelper dbHelper;

	/**
	 * Builds the helper only; no database is opened here. The first query or write opens it
	 * through getReadableDatabase or getWritableDatabase.
	 */
	public boolean onCreate() {
		dbHelper = new DBHelper(getContext());
		return (dbHelper == null) ? false : true;
	}

	/**
	 * Builds a SQLiteQueryBuilder whose table and extra WHERE term come from the matched URI code.
	 * It then runs the caller's projection, selection and arguments against it and returns a
	 * cursor registered for change notifications on the same URI.
	 */
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort) {
		SQLiteDatabase mDB = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (URL_MATCHER.match(url)) {
		case USER:
			// Only the bare table form installs the projection map; the filtered forms below rely
			// on callers naming real column names.
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(USER_PROJECTION_MAP);
			break;
		case USER__ID:
			qb.setTables(TABLE_NAME);
			// For user/42, getPathSegments() is ["user","42"], so index 1 holds the id and the
			// condition becomes _id=42. UriMatcher has already checked that the segment is
			// numeric.
			qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
			break;
		case USER_TIMESTAMP:
			qb.setTables(TABLE_NAME);
			// For user/timestamp/x the segments are ["user","timestamp","x"], so index 2 is the
			// value. sqlEscapeString wraps it in single quotes and doubles any quote inside, so
			// O'Neil becomes 'O''Neil'. The same steps are repeated in every column case below.
			qb.appendWhere("timestamp=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_TEL:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("tel=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_CLASSNAME:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("classname=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_SEX:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("sex=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_SCHOOL:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("school=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROVINCE_ADD:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("province_add=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_NAME:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("name=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_NICKNAME:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("nickname=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_PROFILE_URL:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("profile_url=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_ISSEND:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("issend=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_REMOTE_ID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("remote_id=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_USERID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("userid=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_GROUPID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("groupid=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_ACCOUNTID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("accountid=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_CHECKED:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("checked=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case USER_TYPE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("type=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		String orderBy;
		// TextUtils.isEmpty treats both null and "" as empty, so either one falls back to
		// DEFAULT_SORT_ORDER.
		if (TextUtils.isEmpty(sort)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sort;
		}
		// SQLiteQueryBuilder joins the appended URI condition and the caller's selection with AND,
		// so selectionArgs bind only to ? placeholders in the selection. Passing null for groupBy
		// and having means no grouping.
		Cursor c = qb.query(mDB, projection, selection, selectionArgs, null,
				null, orderBy);
		// Registers the cursor on the request URI so that notifyChange calls made by insert,
		// update and delete can prompt cursor observers to reload.
		c.setNotificationUri(getContext().getContentResolver(), url);

		return c;
	}

	/**
	 * Reports the MIME type for a matched URI. Only the bare table URI returns the directory type;
	 * the row-id form and every column-plus-value form return the item type. Unknown URIs throw,
	 * as in the other methods.
	 */
	public String getType(Uri url) {

		switch (URL_MATCHER.match(url)) {

		case USER:
			return "vnd.android.cursor.dir/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		case USER__ID:
			return "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		case USER_TIMESTAMP:
			return "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		case USER_TEL:
			return "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		case USER_CLASSNAME:
			return "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		case USER_SEX:
			return "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		case USER_SCHOOL:
			return "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		case USER_PROVINCE_ADD:
			return "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		case USER_NAME:
			return "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		case USER_NICKNAME:
			return "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		case USER_PROFILE_URL:
			return "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		case USER_ISSEND:
			return "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		case USER_REMOTE_ID:
			return "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		case USER_USERID:
			return "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		case USER_GROUPID:
			return "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		case USER_ACCOUNTID:
			return "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		case USER_CHECKED:
			return "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		case USER_TYPE:
			return "vnd.android.cursor.item/vnd.com.linkage.mobile72.gxchild.data.provider.user";
		default:
			throw new IllegalArgumentException("Unknown URL " + url);

		}

	}

	public Uri insert(Uri url, ContentValues initialValues) {
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		ContentValues values;
		// A fresh ContentValues is built in both branches, so a null argument still reaches
		// mDB.insert as an empty value set instead of null.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		long rowID;
		switch (URL_MATCHER.match(url)) {

		case USER:
			// The second argument is SQLiteDatabase's nullColumnHack, the column name it uses to
			// form a valid INSERT when values is empty.
			rowID = mDB.insert(TABLE_NAME, TABLE_NAME, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
		// success. The new row's URI is notified and returned; anything else falls through to the
		// SQLException below.
		if (rowID > 0) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}
		throw new SQLException("Failed to insert row into " + url);

	}

	/**
	 * Deletes the rows picked by the URI code and the caller's where clause, then returns how many
	 * rows SQLite removed.
	 */
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		int count;
		switch (URL_MATCHER.match(url)) {

		case USER:
			// Bare table URI: the caller's where and whereArgs go straight to SQLite, and a null
			// where removes every row in the table.
			count = mDB.delete(TABLE_NAME, where, whereArgs);
			break;

		case USER__ID:
			// The numeric id from segment 1 is combined with any caller clause. delete(user/7,
			// "checked=?", {"1"}) runs with WHERE _id=7 AND (checked=?).
			String userid = url.getPathSegments().get(1);
			count = mDB.delete(
					TABLE_NAME,
					_ID
							+ "="
							+ userid
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_TIMESTAMP:
			// Field form: the escaped value from segment 2 is compared with the column named in
			// segment 1. delete(user/tel/555, "type=?", {"2"}) runs with WHERE tel='555' AND
			// (type=?). The parentheses keep an OR in the caller's clause from escaping the column
			// condition. This shape is repeated in each case below.
			String timestamp = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					TIMESTAMP
							+ "="
							+ timestamp
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_TEL:
			String tel = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					TEL
							+ "="
							+ tel
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_CLASSNAME:
			String classname = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					CLASSNAME
							+ "="
							+ classname
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_SEX:
			String sex = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					SEX
							+ "="
							+ sex
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_SCHOOL:
			String school = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					SCHOOL
							+ "="
							+ school
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROVINCE_ADD:
			String provinceAdd = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					PROVINCE_ADD
							+ "="
							+ provinceAdd
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_NAME:
			String name = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					NAME
							+ "="
							+ name
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_NICKNAME:
			String nickname = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					NICKNAME
							+ "="
							+ nickname
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILE_URL:
			String profileUrl = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					PROFILE_URL
							+ "="
							+ profileUrl
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_ISSEND:
			String issend = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					ISSEND
							+ "="
							+ issend
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_REMOTE_ID:
			String remoteId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					REMOTE_ID
							+ "="
							+ remoteId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_USERID:
			String userId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"userid"
							+ "="
							+ userId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_GROUPID:
			String groupId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"groupid"
							+ "="
							+ groupId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
			
		case USER_ACCOUNTID:
			String accountId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"accountid"
							+ "="
							+ accountId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_CHECKED:
			String checked = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					CHECKED
							+ "="
							+ checked
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_TYPE:
			String type = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					"type"
							+ "="
							+ type
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Notifies the URI that was passed in, not each deleted row, and does so even when count
		// is zero.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	/**
	 * Applies values to the rows picked by the URI code and the caller's where clause, then
	 * returns the number of rows SQLite changed. Row selection works exactly as in delete.
	 */
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		int count;
		switch (URL_MATCHER.match(url)) {

		case USER:
			// Bare table URI: with a null where, SQLite applies values to every row.
			count = mDB.update(TABLE_NAME, values, where, whereArgs);
			break;

		case USER__ID:
			String userid = url.getPathSegments().get(1);
			// update(user/7, values, null, null) runs with WHERE _id=7, because an empty caller
			// clause adds nothing after the id condition.
			count = mDB.update(
					TABLE_NAME,
					values,
					_ID
							+ "="
							+ userid
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_TIMESTAMP:
			String timestamp = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					TIMESTAMP
							+ "="
							+ timestamp
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_TEL:
			String tel = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					TEL
							+ "="
							+ tel
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_CLASSNAME:
			String classname = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					CLASSNAME
							+ "="
							+ classname
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_SEX:
			String sex = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					SEX
							+ "="
							+ sex
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_SCHOOL:
			String school = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					SCHOOL
							+ "="
							+ school
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROVINCE_ADD:
			String provinceAdd = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					PROVINCE_ADD
							+ "="
							+ provinceAdd
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_NAME:
			String name = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					NAME
							+ "="
							+ name
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_NICKNAME:
			String nickname = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					NICKNAME
							+ "="
							+ nickname
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_PROFILE_URL:
			String profileUrl = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					PROFILE_URL
							+ "="
							+ profileUrl
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_ISSEND:
			String issend = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					ISSEND
							+ "="
							+ issend
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_REMOTE_ID:
			String remoteId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					REMOTE_ID
							+ "="
							+ remoteId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_USERID:
			String userId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					"userid"
							+ "="
							+ userId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_GROUPID:
			String groupId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					"groupid"
							+ "="
							+ groupId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_ACCOUNTID:
			String accountId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					"accountid"
							+ "="
							+ accountId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_CHECKED:
			String checked = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					CHECKED
							+ "="
							+ checked
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case USER_TYPE:
			String type = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.update(
					TABLE_NAME,
					values,
					"type"
							+ "="
							+ type
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// As in delete, the request URI is notified whether or not any row changed.
		getContext().getContentResolver().notifyChange(url, null);

		return count;
	}

	/**
	 * Runs a list of operations as one SQLite transaction, so either all of their writes are kept
	 * or none are.
	 */
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations) {
		// SQLiteOpenHelper hands back the same database object on repeated calls, so the insert,
		// update and delete calls made inside super.applyBatch run inside the transaction begun
		// here.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentProviderResult[] results = null;
		// begin a transaction in which multiple operations can be performed
		db.beginTransaction();
		try {
			// The base ContentProvider implementation sends each operation to this provider's own
			// insert, update or delete, in list order.
			results = super.applyBatch(operations);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.d("UserContentProvider",
					"batch failed: " + e.getLocalizedMessage());
		} finally {
			db.endTransaction();
		}
		// Null when the batch failed, otherwise one ContentProviderResult per operation, so
		// callers must check for null before reading the results.
		return results;
	}

}
