package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;

import com.ralsarex.mobile72.js.activity.base.BaseActivity2;

public class V2BigPhotoActivity extends BaseActivity2 {

    public static void showbigphoto(Context context, String url) {
    }
}
