/*
 * Static helpers for screens and texts. Only changeAppName relies on shared state:
 * ChmobileApplication.mContext must be set before it is called. The other methods work only on
 * their arguments, so they can be called in any order.
 */
package com.ralsarex.mobile72.js.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.view.View;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.util.interfaces.OnPosAndNegButtonClickListener;
import com.telnenix.api.school.android.Server;

public class AppUtils {

    /** Where the help texts, written for every client app of the platform, name the app. */
    private static final String APP_NAME_MARK = "{app_name}";

    /** A user's picture, as the server gives it. */
    public static String getUserProfileUrl(long userId) {
        // User 42 gives URL_SERVER + "/avatar/42/middle"; the small variant below differs only in
        // its last segment.
        return Server.URL_SERVER + "/avatar/" + userId + "/middle";
    }

    public static String getUserProfileSmallUrl(long userId) {
        return Server.URL_SERVER + "/avatar/" + userId + "/small";
    }

    public static int getPx(Context context, int dp) {
        // applyDimension multiplies by the screen density and the cast truncates. 10 dp at density
        // 1.5 gives 15 px, and 3 dp at 1.75 gives 5.25, then 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static boolean isAppAvailable(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details; NameNotFoundException means the package
            // isn't installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setOnClickForViews(Activity activity, int[] ids, View.OnClickListener listener) {
        for (int id : ids) {
            // Each id must be in the activity's current layout, since the listener is set on what
            // findViewById returns.
            activity.findViewById(id).setOnClickListener(listener);
        }
    }

    public static void setOnClickForViewsOfView(View root, int[] ids, View.OnClickListener listener) {
        for (int id : ids) {
            root.findViewById(id).setOnClickListener(listener);
        }
    }

    /** A confirm dialog: the positive button and "取消". */
    public static void showAlertDialog(Context context, String title, String msg, String posText,
            final OnPosAndNegButtonClickListener listener) {
        // Each button calls one method of listener, which must not be null by the time a button is
        // pressed.
        AlertUtil.showDialog(context, title, msg, posText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onPosButtonClick();
            }
        }, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onNegButtonClick();
            }
        });
    }

    /** A help text with this app's name in it. */
    public static String changeAppName(String text) {
        // Replaces every occurrence of the mark, and passes a null text through as null.
        return text == null ? null : text.replace(APP_NAME_MARK,
                ChmobileApplication.mContext.getString(R.string.app_name));
    }
}
