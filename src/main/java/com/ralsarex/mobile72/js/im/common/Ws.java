package com.ralsarex.mobile72.js.im.common;

import android.net.Uri;

/**
 * The chat's local store (WsProvider): every message sent or received over the WebSocket, and the
 * one-to-one conversations made of them.
 */
public final class Ws {

    /**
     * The authority the provider is registered under; every URI below and WsProvider's matcher are
     * built from it, so changing it moves them all.
     */
    public static final String AUTHORITY = "com.ralsarex.mobile72.gxchild.data.provider.wsprovider";

    /** The provider's root. */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Columns: _id, sender_id (the buddy, in both directions), body, is_inbound (1 in, 0 out),
     * type (1 text, 2 picture, 3 audio), sent_time and received_time (ms), outbound_status,
     * group_id (0 for a one-to-one message), user_id (the signed-in user who keeps the row).
     */
    public static final class MessageTable {
        /**
         * The one URI that accepts inserts; messages/<id> is taken only by delete.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/messages");
        /** + "/<buddy id>": the messages with that buddy. */
        public static final Uri CONTENT_URI_MESSAGES_BY_BUDDY_ID = Uri.parse("content://" + AUTHORITY + "/messagesByBuddy");
        /** + "/<group id>": the messages of that group. */
        public static final Uri CONTENT_URI_MESSAGES_BY_GROUP_ID = Uri.parse("content://" + AUTHORITY + "/messagesByGroup");
    }

    /**
     * One row per user and buddy with one-to-one messages, holding the latest one: _id (= msg_id),
     * buddy_id, msg_body, msg_id, msg_is_inbound, msg_outbound_status, msg_receive_time,
     * msg_sent_time, msg_type, unread_count (always 0: no message is marked read), user_id.
     */
    public static final class ThreadTable {
        /**
         * Nothing can be inserted here; threads/<message id> deletes that whole conversation.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/threads");
    }
}
