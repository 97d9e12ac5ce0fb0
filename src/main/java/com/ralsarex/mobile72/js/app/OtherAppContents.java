/*
 * Settings for two external apps: key and secret names for one of them, plus package names, an
 * entry activity name and download addresses.
 */
package com.ralsarex.mobile72.js.app;

public interface OtherAppContents {
	String APP_KEY_FOR_DAYI="YOUR_APP_KEY";
	String APP_SECRET_FOR_DAYI="YOUR_APP_SECRET";
	String ACCESS_TOKEN_NAME="token";

	/*
	 * 大易智慧答题
	 * */
	String DAYI_APP_ENTER_ACTIVITY_NAME="com.china.mobie.dayi.activity.MainTabActivity";
	String DAYI_APP_PACKAGE_NAME="com.china.mobie.dayi";
	String DAYI_DOWNLOAD_URL="http://www.prcedu.com/mobile/ChinaMobieDayi.apk";

	/*
	 *三通一平汉字英雄
	 */
	String HZYX_APP_PACKAGE_NAME="com.sinovoice.hanzihero";
	String HZYX_DOWNLOAD_URL="http://3g.lenovomm.com/w3g/yydownload/com.sinovoice.hanzihero/4/17071";

}
