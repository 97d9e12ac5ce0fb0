/*
 * Enumerates the screens that can register with the application's component map.
 */
package com.ralsarex.mobile72.js.app;

public enum ActivityType {

	//聊天界面
	ACTIVTY_CHAT;
}
