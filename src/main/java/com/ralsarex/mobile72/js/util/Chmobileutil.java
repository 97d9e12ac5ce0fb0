/*
 * Static helpers for network availability, the installed version name, checks on the logged-in
 * user in ChmobileApplication.mUser, and opening the detail screen for a feed item.
 */
package com.ralsarex.mobile72.js.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralsarex.mobile72.js.activity_new.AlbumDetailActivity;
import com.ralsarex.mobile72.js.activity_new.BlogDetailActivity;
import com.ralsarex.mobile72.js.activity_new.LeaveMessageDetailActivity;
import com.ralsarex.mobile72.js.activity_new.ShuoShuoDetailNew;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Dynamic;

public class Chmobileutil {
	public static boolean checkNet(Context context) {
		boolean ret = false;
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null, and getActiveNetworkInfo returns null with no active
		// network; both cases give false.
		if (conn != null) {
			NetworkInfo info = conn.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				ret = true;
			}
		}
		return ret;
	}

	public static String getversionname(Context context) {
		String versionnamestr = "";

		PackageManager pm = context.getPackageManager();

		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			// If the package lookup fails, the exception is ignored and the empty string is
			// returned.
			versionnamestr = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionnamestr;
	}

	/**
	 * 是否显示点对点通话操作
	 */
	public static boolean showptpaction(int feedType) {
		// True only for a user with province_add HJ and type 1, on any feed type except 1; the
		// null check runs first so the fields are not read when no user is set.
		return ChmobileApplication.mUser != null
				&& "HJ".equals(ChmobileApplication.mUser.province_add)
				&& ChmobileApplication.mUser.type == 1
				&& (feedType != 1);
	}

	/**
	 * 是否HJ老师
	 */
	public static boolean hjteacher() {
		// Same user test as showptpaction without the feed type, and it reads mUser without a null
		// check.
		return "HJ".equals(ChmobileApplication.mUser.province_add)
				&& ChmobileApplication.mUser.type == 1;
	}

	public static void launchActivity(Context context, Dynamic dynamic) {
		// Feed types other than these four open nothing; the photo screen takes source_id before
		// user, unlike the others.
		switch (dynamic.feed_type) {
		case Dynamic.TYPE_DIARY:
			BlogDetailActivity.start(context, dynamic.user, dynamic.source_id);
			break;
		case Dynamic.TYPE_SHUOSHUO:
			ShuoShuoDetailNew.start(context, dynamic.user, dynamic.source_id);
			break;
		case Dynamic.TYPE_LEAVE_MESSAGE:
			LeaveMessageDetailActivity.start(context, dynamic.user, dynamic.source_id);
			break;
		case Dynamic.TYPE_PHOTO:
			AlbumDetailActivity.start(context, dynamic.source_id, dynamic.user);
			break;
		default:
			break;
		}
	}
	
}
