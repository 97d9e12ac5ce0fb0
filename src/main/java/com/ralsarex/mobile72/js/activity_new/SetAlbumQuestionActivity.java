package com.ralsarex.mobile72.js.activity_new;

import com.ralsarex.mobile72.js.activity.base.BaseActivity2;

public class SetAlbumQuestionActivity extends BaseActivity2 {
}
