/*
 * Shared constants for the app: key names, XMPP connection settings, push and login result codes,
 * a timestamp pattern and reconnect values.
 */
package com.telnenix.school.social;

public class Constant {

	public static final String IS_FIRSTSTART = "isFirstStart";

	/**
	 * Read once at class initialization from the system property mobile72.xmpp.port. It falls back
	 * to 85 when that property is absent or not a valid integer.
	 */
	public static final int XMPP_PORT = Integer.getInteger("mobile72.xmpp.port", 85);

	/**
	 * Read once at class initialization from the mobile72.xmpp.host system property, with the
	 * literal used as the default. Later changes to the property have no effect.
	 */
	public static final String XMPP_HOST = System.getProperty("mobile72.xmpp.host", "203.0.113.10");

	public static final String XMPP_SEIVICE_NAME = "192.168.1.6";

	// 密码
	public static final String PASSWORD = "password";

	// 用户名
	public static final String USERNAME = "username";

	// 自动登录
	public static final String IS_AUTOLOGIN = "isAutoLogin";

	// 记住密码
	public static final String IS_REMEMBER = "isRemember";

	// 隐身
	public static final String IS_NOVISIBLE = "isNovisible";

	// 在线
	public static final String IS_ONLINE = "is_online";

	// 未读个人消息
	public static final int PUSH_MESSAGE = 1;
	// 新建群组
	public static final int PUSH_CREATE_GROUP = 2;
	// 修改群组
	public static final int PUSH_UPDATE_GROUP = 3;
	// 删除群组
	public static final int PUSH_UNREGEIST_GROUP = 4;
	// 新加群组以及其他信息推送
	public static final int PUSH_ALL_GROUP = 5;
	// 新任务
	public static final int PUSH_SENDTASK = 6;
	// 收到回执结果
	public static final int PUSH_SendTaskReceipt = 7;
	// 未读离线个人消息
	public static final int PUSH_OFFLINE_MESSAGE = 8;
	// 注销APP
	public static final int PUSH_UNREGEIST = 9;
	// 更新头像
	public static final int PUSH_UPDATETOUXIANG = 12;

	// 登录返回 成功
	public static final int LOGIN_SECCESS = 0;
	// 新版本
	public static final int IS_NEW_VERSION = 2;
	// 有新版本
	public static final int HAS_NEW_VERSION = 1;
	// 登陆失败 账号密码错误
	public static final int LOGIN_ERROR_ACCOUNT_PASS = 3;
	// 登录失败
	public static final int LOGIN_ERROR = 5;
	// 服务器不可用！
	public static final int SERVER_UNAVAILABLE = 4;

	/**
	 * Date pattern with milliseconds appended after a space, in the SimpleDateFormat syntax.
	 */
	public static final String MS_FORMART = "yyyy-MM-dd HH:mm:ss SSS";

	/**
	 * Push codes continue from 21 through 34. Together with 1 to 9 and 12 above, no other push
	 * codes are defined here.
	 */
	public static final int PUSH_CREATETASK = 21;

	public static final int PUSH_REPETASK = 22;

	public static final int PUSH_SUBMITTASK = 23;

	public static final int PUSH_CREATEMEETING = 24;

	public static final int PUSH_SIGNMEETING = 25;

	public static final int PUSH_IM_MEETING = 26;

	public static final int PUSH_SUBMITMEETING = 27;
	// 我管辖的工作
	public static final int PUSH_MY_MANAGER_BUSINES = 28;
	// 我管辖的谈话
	public static final int PUSH_MY_MANAGER_IM = 29;
	// 我管辖的文集
	public static final int PUSH_MY_MANAGER_QAA = 30;
	// 工作ManagerBEAN
	public static final int PUSH_MANAGER_BUSINES = 31;
	// 谈话ManagerBEAN
	public static final int PUSH_MANAGER_IM = 32;
	// 文集ManagerBEAN
	public static final int PUSH_MANAGER_QAA = 33;
	// 工作世界
	public static final int PUSH_WORK_WORLD = 34;

	public static final String RECONNECT_STATE = "reconnect_state";

	public static final String ACTION_RECONNECT_STATE = "action_reconnect_state";

	/**
	 * These two flags name the two reconnect outcomes as true and false.
	 */
	public static final boolean RECONNECT_STATE_SUCCESS = true;

	public static final boolean RECONNECT_STATE_FAIL = false;

	public static final String PREFENCE_USER_STATE = "prefence_user_state";
	public static final String LOGIN_SET = "eim_login_set";

	public static final int TB_ZXHD = 1;

	public static final int TB_BTGX = 2;
}
