/*
 * Gives BaseActivity an empty onClick, which subclasses can override to act as a click listener.
 */
package com.ralsarex.mobile72.js.activity.base;

import android.view.View;

public class BaseCustomerTitleActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }
}
