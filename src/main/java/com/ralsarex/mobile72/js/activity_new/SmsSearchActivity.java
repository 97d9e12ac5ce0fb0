package com.ralsarex.mobile72.js.activity_new;

import com.ralsarex.mobile72.js.activity.base.BaseActivity2;

public class SmsSearchActivity extends BaseActivity2 {

    public static class MsgBoxBean {
        public String name;
        public String content;
        public String timeStamp;
    }
}
