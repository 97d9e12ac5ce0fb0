/*
 * Callback for a tap on a user's profile image, with the view and the user.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.view.View;

import com.ralsarex.mobile72.js.data.model.User;

public interface OnUserProfileImageClick
{
    void onClick(View view, User user);
}
