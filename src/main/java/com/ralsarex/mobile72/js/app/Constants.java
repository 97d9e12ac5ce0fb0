/*
 * Shared constants: intent and broadcast action strings for the app's screens, notification ids
 * and task keys, inbox tab tags, preference file names and keys, and request, result and type
 * codes. The version preference name and key are read and written by
 * ChmobileApplication.versionHasChange. Values are compile-time constants, so callers get them
 * inlined.
 */
package com.ralsarex.mobile72.js.app;

public interface Constants {
    /*
    * 语文口算音标议
    * */
	String ACTION_KOUSUAN = "com.ralsarex.mobile72.gxchild.intent.action.KOUSUAN";
	String ACTION_QCHD = "com.ralsarex.mobile72.gxchild.intent.action.qchd";
	String ACTION_SQHD = "com.ralsarex.mobile72.gxchild.intent.action.sqhd";
    /**
     * 校讯通程序入口
     */
    String ACTION_XXTZ="com.ralsarex.mobile72.gxchild.action.XXTZ";
	
	/**
	 * 日志入口
	 * */
	String ACTION_BBQN = "com.ralsarex.mobile72.gxchild.action.BBQN";
	/**
	 * 学校入口-校园动态
	 * */
	String ACTION_BJDT = "com.ralsarex.mobile72.gxchild.action.BJDT";
	/**
	 * 文明池入口-电子名片
	 * */
	String ACTION_DZMJ = "com.ralsarex.mobile72.gxchild.action.DJMJ";
	/**
	 * 微笑入口-每日食谱
	 * */
	String ACTION_MRSP = "com.ralsarex.mobile72.gxchild.action.MRSP";
	/**
	 * 记录话分享列表
	 * */
	String ACTION_SMS_LIST = "com.ralsarex.mobile72.gxchild.action.SmsList";

	/**
	 * 校园风采
	 */
	String ACTION_BBZX = "com.ralsarex.mobile72.gxchild.intent.action.bbzx";


	/**
	 * 用户登录
	 * */
	String ACTION_LOGIN = "com.ralsarex.mobile72.gxchild.login";

	/**
	 * 登录保存密码标示
	 */
	String FLAG_REMEBER_PASSWORD = "remeber_password";

	/**
	 * 我的资料
	 * */
	String ACTION_USERPROFILE_MINE = "com.ralsarex.mobile72.gxchild.userprofile.mine";

	/**
	 * 我的资料
	 * */
	String ACTION_USERINFO_MINE = "com.ralsarex.mobile72.gxchild.userinfo.mine";

	/**
	 * 个人资料，修改头像
	 * */
	String ACTION_CHANGE_AVATAR = "com.ralsarex.mobile72.gxchild.changeavatar";

	/**
	 * 联系人列表
	 * */
	String ACTION_CONTACTS_VIEW = "com.ralsarex.mobile72.gxchild.contacts.view";
	
	/**
	 * 联系人选择
	 * */
	String ACTION_CONTACTS_SELECT = "com.ralsarex.mobile72.gxchild.contacts.select";

	/**
	 * 新消息
	 */
	String ACTION_SMS_NEW = "com.ralsarex.mobile72.gxchild.sms.new";
	/**
	 * 转发消息
	 * */
	String ACTION_SMS_FORWARD = "com.ralsarex.mobile72.gxchild.sms.forward";
	/**
	 * 回复消息
	 * */
	String ACTION_SMS_REPLY = "com.ralsarex.mobile72.gxchild.sms.reply";
	/**
	 * 新建说说
	 * */
	String ACTION_WRITE_SHUOSHUO = "com.ralsarex.mobile72.gxchild.write.shuoshuo";
	/**
	 * 新建留言
	 * */
	String ACTION_WRITE_GUESTBOOK = "com.ralsarex.mobile72.gxchild.write.guestbook";

	String ACTION_PHOTO_AVATAR = "com.ralsarex.mobile72.gxchild.photo.avatar";

	String ACTION_PHOTO_ALBUM = "com.ralsarex.mobile72.gxchild.photo.album";
	 /**
	  * 新建相册
	  */
	 String ACTION_PHOTO_SELECTALBUM = "com.ralsarex.mobile72.gxchild.photo.selectalbum";

	/**
	 * p2p聊天界面
	 * */
	String ACTION_CONTACTS_P2P = "com.ralsarex.mobile72.gxchild.contacts.p2p";

	/**
	 * 聊天界面
	 * */
	String ACTION_CONTACTS_CHAT = "com.ralsarex.mobile72.gxchild.contacts.chat";

	/**
	 * 参加调查问卷界面
	 * */
	String ACTION_CONTACTS_FORAT = "com.ralsarex.mobile72.gxchild.contacts.forat";

	/**
	 * 聊天发送消息广播action
	 */
	String BROADCAST_NEW_CHAT_MESSAGE = "com.ralsarex.mobile72.gxchild.intent.action.chat_message";
	/**
	 * 极光推送，收到推送消息广播action
	 */
	String BROADCAST_JG_MESSAGE = "com.ralsarex.mobile72.gxchild.intent.action.jg_message";
	// 极光推送常量
	int JG_NOTIFICATION_ID = 'D'; // 启动notification的id
	String JG_TASK_ID = "jg_task_id"; // 极光推送任务id
	int CHAT_NOTIFICATION_ID = '3'; // 启动chat notification的id
	String CHAT_TASK_ID = "chat_task_id"; // 聊天推送任务id

	/**
	 * Labels for the two main menu entries, in display order.
	 */
	String[] XXZX_MAIN_ITEMS = new String[] { "应用中心", "版本更新" };

	/**
	 * 我的收件箱标记页
	 * */
	int TAG_REVBOX = 0;
	/**
	 * The tab tags run 0, 1, 2, starting from the inbox.
	 */
	int TAG_SENDBOX = 1;
	int TAG_FAVBOX = 2;

	/**
	 * 说说和留言评论code
	 */
	int MSG_COMMENT = 1;

	/**
	 * 登陆的用户保存标记
	 * */
	String USER_PREFERENCES = "user";

	/**
	 * Keys stored in the preferences file named by USER_PREFERENCES.
	 */
	String USER_ID = "user_id";

	String USER_ACCESSTOKEN = "access_token";
	String USER_REFRESH_TOKEN = "refresh_token";
	String USER_NAME = "user_name";
	String USER_PROVINCE = "user_province";
	String USER_EXPIRESIN = "expires_in";

	/**
	 * 上次获取token时间
	 */
	String LAST_GETTOKEN = "last_gettoken";

	/**
	 * 照片地址（拍照，相册）
	 */
	int REQUEST_TAKE_PHOTO = 1;
	/**
	 * Request codes 1 to 3 are distinct, so one result handler can tell the photo source apart.
	 */
	int REQUEST_LIBRARY_PHOTO = 2;
	int REQUEST_SELECT_ALBUMS = 3;//相册选择

	/**
	 * Single and multiple selection modes, 0 and 1.
	 */
	int REQUEST_SINGLEORDER = 0;
	int REQUEST_MULTIPLEORDER = 1;

	/**
	 * 5 differs from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so a delete return can be
	 * told apart from them.
	 */
	int RESULT_DELETE = 5; // 从照片删除回来

	/**
	 * Distinguishes friend lists (0) from guest lists (1); TYPE_CANCLE uses 2.
	 */
	int TYPE_USERS_FRIEND = 0;
	int TYPE_USERS_GUEST = 1;

	int TYPE_CANCLE = 2; // 取消
	// 版本更新
	String PARAMS_VERSION_CODE = "version_code";//版本号
	String SHARE_PREFERENCES_VERSION = "version";//共享资源
	
	/**
	 * Photo-source selectors: 1 means a local pick and 0 means taking a photo.
	 */
	int TYPE_LOCAL_PHOTO = 1;
	int TYPE_LOCAL_FILE = 1;
	int TYPE_TAKE_PHOTO = 0;
}
