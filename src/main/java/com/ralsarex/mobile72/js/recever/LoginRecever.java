/*
 * Receiver that answers any broadcast it gets by starting the activity for the
 * com.ralsarex.mobile72.LOGION action.
 */
package com.ralsarex.mobile72.js.recever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginRecever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent loginIntent = new Intent("com.ralsarex.mobile72.LOGION");
        // NEW_TASK is required because a receiver's context is not an activity.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(loginIntent);
    }

}
