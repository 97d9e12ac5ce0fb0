package com.ralsarex.mobile72.js.im.app;

import android.content.Context;

public class NotificationHelper {

    private static final NotificationHelper INSTANCE = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return INSTANCE;
    }

    public boolean isMsgWindowAlive() {
        return false;
    }

    public void notificationCancel(Context context) {
    }
}
