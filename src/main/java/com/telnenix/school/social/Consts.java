/*
 * Interface fields here are implicitly public static final, so server endpoints, the OAuth grant
 * type and chat preference keys act as app-wide constants.
 */
package com.telnenix.school.social;

/**
 * Defines app-wide constants
 */

public interface Consts {

    String IM_SERVER = "ws://chat.school.example/im";
    String OAUTH_URL = "http://class.school.example/oauth/token";

    /**
     * Uses the standard OAuth resource owner password grant type.
     */
    public static final String GRANT_TYPE = "password";

    public static interface Preferences {
        String CHAT_VOICE_KEY = "chat_voice";
        String CHAT_VIBRATION_KEY = "chat_vibration";
        String CHAT_NOTIFY_KEY = "chat_notify";

        /**
         * Separate keys hold the voice, vibration and notify settings that apply while online.
         */
        String CHAT_VOICE_ONLINE_KEY = "chat_voice_online";
        String CHAT_VIBRATION_ONLINE_KEY = "chat_vibration_online";
        String CHAT_NOTIFY_ONLINE_KEY = "chat_notify_online";
    }
}
