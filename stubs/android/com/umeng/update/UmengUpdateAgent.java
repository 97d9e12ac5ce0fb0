// Stand-in for the Umeng update SDK (an update service): never finds an update; the app's own
// version check (CheckUpdateActivity) does the real work.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    public static void update(Context context) {
    }
}
