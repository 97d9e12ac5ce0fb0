/*
 * Defines the SQLite user table and converts between its rows and User or FriendMem objects.
 * CREATE_TABLE builds the DDL from the column-name constants. parseCursor reads one query row into
 * a User, and the two ContentValues builders produce values for inserts or updates. The schema and
 * all three mappings use the same constants, so renaming one changes them together. _ID is a
 * primary key with on conflict replace, so inserting a row whose _ID already exists replaces the
 * old row.
 */
package com.ralsarex.mobile72.js.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.ralsarex.mobile72.js.data.model.FriendMem;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.LogUtil;

public class UserTable implements BaseColumns {
	public static final String TAG = "UserTable";
	
	public static final String TABLE_NAME = "user";
	/** 
	 * unique account id 
	 * */
	public static final String FIELD_ACCOUNTID = "accountId";
	public static final String FIELD_USERID = "userId";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_REMOTE_ID = "remote_id";
	public static final String FIELD_PROVINCE_ADD = "province_add";
	public static final String FIELD_NICKNAME = "nickname";
	public static final String FIELD_PROFILE_URL = "profile_url";
	public static final String FIELD_CHECKED = "checked";
	public static final String FIELD_GROUPID = "groupId";
	public static final String FIELD_ISSEND = "issend";
	public static final String FIELD_TIMESTAMP = "timestamp";
	public static final String FIELD_TEL = "tel";
	public static final String FIELD_SCHOOL = "school";
	public static final String FIELD_CLASSNAME = "classname";
	public static final String FIELD_SEX = "sex";
	
	/**
	 * Lists all seventeen columns, including _ID from BaseColumns, in the same order CREATE_TABLE
	 * declares them.
	 */
	public static final String[] TABLE_COLUMNS = { _ID, FIELD_ACCOUNTID, FIELD_USERID, FIELD_NAME, 
							FIELD_TYPE, FIELD_REMOTE_ID, FIELD_PROVINCE_ADD, FIELD_NICKNAME, 
							FIELD_PROFILE_URL, FIELD_CHECKED, FIELD_GROUPID, FIELD_ISSEND, 
							FIELD_TIMESTAMP, FIELD_TEL, FIELD_SCHOOL, FIELD_CLASSNAME, FIELD_SEX};

	// @formatter:off
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + " ("
									   + _ID + " text primary key on conflict replace, " 
									   + FIELD_ACCOUNTID + " text not null, "
									   + FIELD_USERID + " text, "
									   + FIELD_NAME + " text, "
									   + FIELD_TYPE + " integer, "
									   + FIELD_REMOTE_ID + " integer, "
									   + FIELD_PROVINCE_ADD + " text, "
									   + FIELD_NICKNAME + " text, "
									   + FIELD_PROFILE_URL + " text, "
									   + FIELD_CHECKED + " boolean, "
									   + FIELD_GROUPID + " integer, "
									   + FIELD_ISSEND + " integer, "
									   + FIELD_TIMESTAMP + " text, "
									   + FIELD_TEL + " text, " 
									   + FIELD_SCHOOL + " text, "
									   + FIELD_CLASSNAME + " text, "
									   + FIELD_SEX + " text )";
	// @formatter:on
	public static User parseCursor(Cursor cursor) {
		// parseCursor reads the row the cursor currently points at and never moves it, so the
		// caller must position the cursor first. A null cursor or one with zero rows logs a
		// warning and returns null.
		if (cursor == null || cursor.getCount() == 0) {
			LogUtil.w(TAG, "Cann't parse Cursor, bacause cursor is null or empty.");
			return null;
		}

		// Each column is looked up by name with getColumnIndex. The cursor's projection must
		// therefore include every column read below, though their order in it does not matter.
		User user = new User();
		user.set_id(cursor.getInt(cursor.getColumnIndex(_ID)));
		user.accountId = cursor.getLong((cursor.getColumnIndex(FIELD_ACCOUNTID)));
		// The userId column goes into user.id, while the row key goes through set_id above. Keep
		// the two separate when changing this mapping.
		user.id = cursor.getLong((cursor.getColumnIndex(FIELD_USERID)));
		user.name = cursor.getString((cursor.getColumnIndex(FIELD_NAME)));
		user.type = cursor.getInt((cursor.getColumnIndex(FIELD_TYPE)));
		user.remote_id = cursor.getLong((cursor.getColumnIndex(FIELD_REMOTE_ID)));
		user.province_add = cursor.getString((cursor.getColumnIndex(FIELD_PROVINCE_ADD)));
		user.nickname = cursor.getString((cursor.getColumnIndex(FIELD_NICKNAME)));
		user.profile_url = cursor.getString((cursor.getColumnIndex(FIELD_PROFILE_URL)));
		user.groupId = cursor.getLong((cursor.getColumnIndex(FIELD_GROUPID)));
		user.issend = cursor.getInt((cursor.getColumnIndex(FIELD_ISSEND)));
		user.timestamp = cursor.getString((cursor.getColumnIndex(FIELD_TIMESTAMP)));
		user.tel = cursor.getString((cursor.getColumnIndex(FIELD_TEL)));
		user.school = cursor.getString((cursor.getColumnIndex(FIELD_SCHOOL)));
		user.classname = cursor.getString((cursor.getColumnIndex(FIELD_CLASSNAME)));
		user.sex = cursor.getString((cursor.getColumnIndex(FIELD_SEX)));
		
		return user;
	}

	/**
	 * Maps User fields to their columns and leaves _ID out, so this builder never sets the key.
	 * Null string fields are stored as SQL NULL.
	 */
	public static ContentValues getUserContentValues(User user) {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ACCOUNTID, user.accountId);
		cv.put(FIELD_USERID, user.id);
		cv.put(FIELD_NAME, user.name);
		cv.put(FIELD_TYPE, user.type);
		cv.put(FIELD_REMOTE_ID, user.remote_id);
		cv.put(FIELD_PROVINCE_ADD, user.province_add);
		cv.put(FIELD_NICKNAME, user.nickname);
		cv.put(FIELD_PROFILE_URL, user.profile_url);
		cv.put(FIELD_CHECKED, user.checked);
		cv.put(FIELD_GROUPID, user.groupId);
		cv.put(FIELD_ISSEND, user.issend);
		cv.put(FIELD_TIMESTAMP, user.timestamp);
		cv.put(FIELD_TEL, user.tel);
		cv.put(FIELD_SCHOOL, user.school);
		cv.put(FIELD_CLASSNAME, user.classname);
		cv.put(FIELD_SEX, user.sex);

		return cv;
	}	
	
	/**
	 * Fills only the columns a FriendMem supplies. accountId comes from the caller and avatar is
	 * stored as profile_url. On an update, columns left out here keep their existing values. On an
	 * insert they start as NULL.
	 */
	public static ContentValues getUserContentValuesbyFriend(FriendMem friend, long accountId) {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_ACCOUNTID, accountId);
		cv.put(FIELD_USERID, friend.id);
		cv.put(FIELD_NAME, friend.name);
		cv.put(FIELD_TYPE, friend.type);
		cv.put(FIELD_PROFILE_URL, friend.avatar);
		cv.put(FIELD_GROUPID, friend.groupid);
		// A null or zero-length dn2 is written as an empty string rather than NULL, so rows
		// written here never hold NULL in tel.
		if(friend.dn2 != null && friend.dn2.length() != 0){
			cv.put(FIELD_TEL, friend.dn2);
		}else{
			cv.put(FIELD_TEL, "");
		}

		return cv;
	}
}
