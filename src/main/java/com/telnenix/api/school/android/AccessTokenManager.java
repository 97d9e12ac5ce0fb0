/*
 * Holds one session (access token, refresh token, absolute expiry time and uid) in memory, backed
 * by a private SharedPreferences file. Built from a Context, it loads the stored values and then
 * registers a listener that reloads them when the stored token or uid stops matching the in-memory
 * copy. Built from a Parcel, it restores only the fields and has no Context, so clearing then
 * affects memory alone. An expired session is cleared from both memory and storage.
 */
package com.telnenix.api.school.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

class AccessTokenManager implements Parcelable {

	private static final String SCHOOL_SDK_CONFIG = "school_sdk_config";
	
	private static final String SCHOOL_SDK_PROP_ACCESS_TOKEN = "school_sdk_config_access_token";
	private static final String SCHOOL_SDK_PROP_EXPIRES_IN = "school_sdk_config_expires_in";
	private static final String SCHOOL_SDK_PROP_UID = "school_sdk_config_current_uid";
	private static final String SCHOOL_SDK_PROP_REFRESH_TOKEN = "school_sdk_config_refresh_token";
	private static final String SCHOOL_SDK_PROP_ACCESS_TOKEN_CREATE_TIME = "school_sdk_config_access_token_create_time";
	
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_ACCESS_TOKEN_EXPIRES_IN = "expire_time";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";

	private String accessToken = null;
	private String refreshToken = null;
	
	/**
	 * Absolute deadline in epoch milliseconds, not a duration; 0 means no deadline was loaded,
	 * which makes every token read as expired.
	 */
	private long expires_time = 0;
    private long uid = -1;

	/**
	 * Null after Parcel restore; then no listener is registered and clearPersistSession resets
	 * fields without touching storage.
	 */
	private Context mContext;

	public static final Parcelable.Creator<AccessTokenManager> CREATOR = new Parcelable.Creator<AccessTokenManager>() {
		public AccessTokenManager createFromParcel(Parcel source) {
            return new AccessTokenManager(source);
        }

        public AccessTokenManager[] newArray(int size) {
            return new AccessTokenManager[size];
        }
    };
	
	AccessTokenManager(Context context) {
		mContext = context;
		// Loading must come before registration so the listener compares stored values against
		// fields that are already loaded.
		initAccessToken();
		compareWithConfig();
	}
	
	AccessTokenManager(Parcel in) {
        Bundle bundle = Bundle.CREATOR.createFromParcel(in);
        // Keys written only when set come back as defaults: a missing uid reads as 0, not -1, and
        // a missing token as null.
        if (bundle != null) {
        	accessToken = bundle.getString(SCHOOL_SDK_PROP_ACCESS_TOKEN);
        	expires_time = bundle.getLong(SCHOOL_SDK_PROP_EXPIRES_IN);
    		uid = bundle.getLong(SCHOOL_SDK_PROP_UID);
    		refreshToken = bundle.getString(SCHOOL_SDK_PROP_REFRESH_TOKEN);
        }
        compareWithConfig();
    }
	
	String getAccessToken() {
		// Strictly greater, so at exactly the deadline the token is still returned; past it the
		// whole session, uid and refresh token included, is wiped and null is returned.
		if (System.currentTimeMillis() > expires_time) {
			clearPersistSession();
			return null;
		}
		return this.accessToken;
	}
	
	long getUid() {
		return this.uid;
	}
	
	String getRefreshToken() {
		return this.refreshToken;
	}
	
	boolean isAccessTokenValid() {
		return accessToken != null ? System.currentTimeMillis() < expires_time : false;
	}
	
	private void compareWithConfig() {
		if (mContext != null) {
			SharedPreferences sp = mContext.getSharedPreferences(SCHOOL_SDK_CONFIG, Context.MODE_PRIVATE);
			sp.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {

				public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
					String aKey = prefs.getString(SCHOOL_SDK_PROP_ACCESS_TOKEN, null);
					long userId = prefs.getLong(SCHOOL_SDK_PROP_UID, -1);
					// Reloads only if the stored token differs from the in-memory one (null-aware)
					// or the stored uid differs; changes to other keys are ignored.
					if ((accessToken != null && !accessToken.equals(aKey)) || (accessToken == null && aKey != null) || userId != uid)
						initAccessToken();
				}
				
			});
		}
	}
	
	private synchronized void initAccessToken() {
		SharedPreferences sp = mContext.getSharedPreferences(SCHOOL_SDK_CONFIG, Context.MODE_PRIVATE);
		
	    accessToken = sp.getString(SCHOOL_SDK_PROP_ACCESS_TOKEN, null);
	    refreshToken = sp.getString(SCHOOL_SDK_PROP_REFRESH_TOKEN, null);
	    uid = sp.getLong(SCHOOL_SDK_PROP_UID, -1);
	    long expires_in = sp.getLong(SCHOOL_SDK_PROP_EXPIRES_IN, 0);
	    long create_time = sp.getLong(SCHOOL_SDK_PROP_ACCESS_TOKEN_CREATE_TIME, 0);
	    long currentTime = System.currentTimeMillis();
	    
	    // The stored expiry is a lifetime, so the deadline is create time plus lifetime, e.g.
	    // 1,700,000,000,000 + 3,600,000 = 1,700,003,600,000; with both keys absent it is 0 and the
	    // session is cleared.
	    expires_time = expires_in + create_time;
	    if (expires_time < currentTime)
	    	clearPersistSession();
	}
	
	void updateAccessToken(Bundle values) {
		accessToken = values.getString(KEY_ACCESS_TOKEN);
		refreshToken = values.getString(KEY_REFRESH_TOKEN);
		// Takes expire_time as an absolute deadline with no create time added, and changes memory
		// only; uid and storage stay as they are.
		expires_time = values.getLong(KEY_ACCESS_TOKEN_EXPIRES_IN);
	}
	
	void clearPersistSession() {
		if (mContext == null) {
			accessToken = null;
			refreshToken = null;
			expires_time = 0;
			uid = -1;
			return;
		}
		SharedPreferences sp = mContext.getSharedPreferences(SCHOOL_SDK_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
	    editor.remove(SCHOOL_SDK_PROP_ACCESS_TOKEN);
	    editor.remove(SCHOOL_SDK_PROP_REFRESH_TOKEN);
	    editor.remove(SCHOOL_SDK_PROP_EXPIRES_IN);
	    
	    editor.remove(SCHOOL_SDK_PROP_UID);
	    
	    // Fields are reset before commit so the change listener, comparing storage with these
	    // fields, finds them equal and does not reload.
	    accessToken = null;
	    refreshToken = null;
	    expires_time = 0;
	    uid = -1;
	    
	    editor.commit();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		if (accessToken != null)
			bundle.putString(SCHOOL_SDK_PROP_ACCESS_TOKEN, accessToken);
		if (expires_time != 0)
			bundle.putLong(SCHOOL_SDK_PROP_EXPIRES_IN, expires_time);
		if (uid > 0)
			bundle.putLong(SCHOOL_SDK_PROP_UID, uid);
		if (refreshToken != null)
			bundle.putString(SCHOOL_SDK_PROP_REFRESH_TOKEN, refreshToken);
		bundle.writeToParcel(dest, flags);
	}
	
}
