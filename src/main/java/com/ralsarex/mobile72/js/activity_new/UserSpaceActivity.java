package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;

import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.User;

public class UserSpaceActivity extends BaseActivity2 {

    public static boolean hasChanged;

    public static void start(Context context, User user, int type) {
    }

    public static void start(Context context, long userId, String nickname, int type) {
    }
}
