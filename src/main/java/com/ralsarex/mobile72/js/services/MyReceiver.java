/*
 * Handles JPush custom-message broadcasts. Each payload is parsed into a JGPushMessage, and a tap
 * target opening XxzxDetailActivity for that message id is prepared. Depending on message_type,
 * the title may be saved, a broadcast sent and a notification posted. initNotice must run before
 * notifcationMessage because it fills the nm and pd fields that notifcationMessage uses.
 */
package com.ralsarex.mobile72.js.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity_new.XxzxDetailActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.JGPushMessage;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	private static SharedPreferences sharedPreferences;
	private Notification baseNF;
	private NotificationManager nm;
	private PendingIntent pd;
	private long message_id;
	private android.content.SharedPreferences.Editor editor;
	private Intent intent1;
	JGPushMessage result;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		// Any other action is ignored.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: "+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);

		} 
	}

	private void processCustomMessage(Context context, Bundle bundle) {
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		result = ChmobileApplication.client.getJGPushMessage(message);
		Log.i("TAG", "ccccccccccccccccc:" + result.message_id);
		message_id = result.message_id;
		initNotice(context, bundle);

		String message_title = result.message_title;
		sharedPreferences = context.getSharedPreferences("save",
				Context.MODE_APPEND);
		// Type 1 saves the title under "message_title" in the "save" preferences and sends a
		// jg_message broadcast with jg_task_id 1, then notifies if ZXHD is 1 (the default when
		// unset). Type 2 only notifies, gated by BBGX. Any other type goes no further than
		// preparing the intent.
		if (result.message_type == 1) {

			editor = sharedPreferences.edit();
			editor.putString("message_title", message_title);
			editor.commit();
			Intent i = new Intent("com.ralsarex.mobile72.gxchild.intent.action.jg_message");
			i.putExtra("jg_task_id", result.message_type);
			context.sendBroadcast(i);
			int tb_flag = sharedPreferences.getInt("ZXHD", 1);
			if (tb_flag == 1) {
				notifcationMessage(context, message_title);
			}
		} else if (result.message_type == 2) {
			int tb_flag = sharedPreferences.getInt("BBGX", 1);
			if (tb_flag == 1) {
				notifcationMessage(context, message_title);
			}
		}

	}

	private void initNotice(Context context, Bundle bundle) {
		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		intent1 = new Intent(context, XxzxDetailActivity.class);
		intent1.putExtra("message_id", message_id);
		intent1.putExtra("isPush", true);
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT shares one PendingIntent, whose message_id extra
		// is replaced by each new push.
		pd = PendingIntent.getActivity(context, 0, intent1,
				PendingIntent.FLAG_UPDATE_CURRENT);

	}

	private void notifcationMessage(Context context, String message_title) {
		baseNF = new Notification();
		baseNF.icon = R.drawable.yxt_small_logo;

		baseNF.tickerText = "一条新消息！";
		// DEFAULT_ALL adds the default sound, vibration and lights; FLAG_AUTO_CANCEL removes the
		// notification on tap.
		baseNF.defaults |= Notification.DEFAULT_ALL;
		baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
		baseNF.setLatestEventInfo(context, "标题", message_title, pd);
		// The fixed id 68 makes a new push replace the previous notification rather than add
		// another.
		nm.notify(68, baseNF);

	}
}
