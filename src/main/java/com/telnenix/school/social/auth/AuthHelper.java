package com.telnenix.school.social.auth;

import android.os.Bundle;

public class AuthHelper {

    public static String oauth(String url, Bundle params) throws Exception {
        return null;
    }
}
