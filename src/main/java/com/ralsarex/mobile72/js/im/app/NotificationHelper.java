package com.ralsarex.mobile72.js.im.app;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The chat notification (ChatService's, id 4096) and whether a chat window is in front, in which
 * case ChatService raises none.
 */
public class NotificationHelper {

    private static final int CHMOBILE_NOTIFY = 4096;

    /**
     * One instance per process, so NewChatActivity and ChatService see the same flag.
     */
    private static final NotificationHelper INSTANCE = new NotificationHelper();

    /** Set by NewChatActivity while it is in front. */
    private boolean mMsgWindowAlive;

    public static NotificationHelper getInstance() {
        return INSTANCE;
    }

    public boolean isMsgWindowAlive() {
        return mMsgWindowAlive;
    }

    public void setMsgWindowAlive(boolean alive) {
        mMsgWindowAlive = alive;
    }

    public void notificationCancel(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(CHMOBILE_NOTIFY);
    }
}
