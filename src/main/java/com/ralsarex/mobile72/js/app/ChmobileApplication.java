/*
 * Android Application subclass that holds process-wide static state and does startup work.
 * onCreate starts push, records the instance, builds the shared Mobile72Client from a saved token,
 * loads the saved user and the version name, and creates the photo directory if it is absent.
 * Static lists, sets and maps carry contacts, chosen senders and @-mentions between screens, so
 * every reader shares the same instances. A RefreshTokenService is started and bound on demand by
 * dorefreshtoken and reported through locationServiceConnection, whose state onTerminate checks
 * before unbinding and tearing down the UniSwitch components.
 */
package com.ralsarex.mobile72.js.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.V2Message;
import com.ralsarex.mobile72.js.services.RefreshTokenService;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.telnenix.api.school.android.Mobile72Client;

import dorranex.UniSwitch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChmobileApplication extends Application {
    /**
     * Assigned in onCreate, so it is null before the application has been created.
     */
    public static Mobile72Client client;
	public static final String LOG_TAG = "Mobile72";// 日志标签

	public static Context mContext;
	/**
	 * Starts empty; getVersionInfo joins this field, not versionName, between the province and the
	 * app key.
	 */
	public static String version = "";// 版本号
	public static String versionInfo = "";// 版本号,厂商信息

	/**
	 * Set in onCreate, so getApplication returns null until then.
	 */
	private static ChmobileApplication mApp;// 唯一实例
	public static User mUser;// 用户信息
	public static List<Group> bgdxContactorGroup = new ArrayList<Group>(); // 通讯录组织结构
	public static List<Group> jjhdContactorGroup = new ArrayList<Group>();
	/**
	 * 进入聊天界面从通讯录、群组联系人界面传递过来的联系人
	 */
	public static Set<Long> choosedSenderIds = new HashSet<Long>();

	/**
	 * 暂存从群组中拉取过来的联系人信息
	 */
	public static List<User> tmpUserList = new ArrayList<User>();
	/**
	 * 保存@用户
	 */
	public static Map<Long, String> chooseAtIds = new HashMap<Long, String>();
	
	/**
	 * 传给Sinoim@用户id实体user id，
	 */
	public static Map<Long, String> chooseAtIdsForSend = new HashMap<Long, String>();
	
	public static String versionName;//客户端当前版本号

	/**
	 * 接受的消息
	 */
	public static V2Message receive_Message;

	/**
	 * 获取app的版本
	 * */
	public String getVersion() {
		// Stays null when the package lookup throws, so callers can receive null.
		String ver = null;
		try {
			PackageManager pm = getPackageManager(); 
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			ver = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 调用极光推送初始化方法
		JPushInterface.init(this);
		// The statics are assigned before the client and user loads so later code can reach the
		// context.
		mContext = this;
		mApp = this;
        // The client is built from the token file saved under the app's private files directory.
        client = new Mobile72Client(FileUtil.loadToken(getFilesDir()+"/token"));
        // The user is restored from a file beside the token; fetchMyselfId and fetchMyselfProfile
        // read this field.
        mUser=FileUtil.loadUser(getFilesDir()+"/user");
		versionName=getVersion();
		// mkdirs also creates any missing parent folders, and is skipped when the directory
		// already exists.
		File dir = new File(FileUtil.PHOTO);
		if(!dir.exists()){
			dir.mkdirs();
		}
	}

	@Override
	public void onTerminate() {
		// Unbinding a connection that is not bound throws IllegalArgumentException, so both the
		// reference and the flag are checked first.
		if (refreshtokenservice != null && mIsBind) {
			unbindService(locationServiceConnection);
		}
		unistallNvs();
		super.onTerminate();
	}

	public static ChmobileApplication getApplication() {
		return mApp;
	}

	/**
	 * @param context
	 * @return true 判断当前网络连接是否wifi
	 */
	public static boolean isWifiType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns false when there is no active network, not only when the active one is mobile
		// data.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}


	/**
	 * 登录后，记录版本信息,厂商信息
	 */
	public static String getVersionInfo() {
		// For example, province "P", version "2" and app key "K" give "P-2-K".
		return Mobile72Client.getSERVER().PROVINCE+ "-" + version+ "-" + Mobile72Client.getAppKey();
	}

	/**
	 * 获取登录用户自己的ID
	 * 
	 */
	public static long fetchMyselfId() {
		// Needs mUser to be loaded; a null mUser makes this throw NullPointerException.
		return mUser.id;
	}

	/**
	 * 获取登录用户自己的头像路径
	 * 
	 * @return
	 */
	public static String fetchMyselfProfile() {
		return mUser.profile_url;
	}

	/**
	 * 刷新AccessToket
	 */
	private RefreshTokenService refreshtokenservice = null;
	/**
	 * 判断服务是否绑定上
	 */
	private boolean mIsBind = false;

	/**
	 * The cast to LocalBinder only works for an in-process binding to RefreshTokenService.
	 */
	private final ServiceConnection locationServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			refreshtokenservice = ((RefreshTokenService.LocalBinder) service)
					.getService();
			mIsBind = true;
			// Each new connection starts a refresh cycle at once.
			if (refreshtokenservice != null) {
				refreshtokenservice.dorefresh();// 调用方法并启动服务循环刷新accesstoken
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			refreshtokenservice = null;
			mIsBind = false;
		}
	};

	/**
	 * 继续未完成的刷新下一个周期任务
	 */
	public void dorefreshtoken() {
		// When already bound, the cycle is resumed directly; otherwise the refresh runs later,
		// from onServiceConnected.
		if (refreshtokenservice != null && mIsBind) {
			refreshtokenservice.dorefresh();
		} else {
			Intent refreshtokenintent = new Intent(getApplicationContext(),
					RefreshTokenService.class);
			// Starting as well as binding keeps the service alive after the binding ends.
			startService(refreshtokenintent);
			bindService(refreshtokenintent, locationServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	public boolean versionHasChange() {
		Boolean isNewVersion=false;
		PackageManager pm = getPackageManager();
		SharedPreferences versionSharedPreferences = getSharedPreferences(
				Constants.SHARE_PREFERENCES_VERSION, MODE_PRIVATE);
		PackageInfo pi;
		try {
			// A missing stored code reads as 0, so a first run reports a change for any non-zero
			// versionCode.
			int oldVersinCode = versionSharedPreferences.getInt(
					Constants.PARAMS_VERSION_CODE, 0);
			pi = pm.getPackageInfo(getPackageName(), 0);
			if (pi.versionCode != oldVersinCode) {
				isNewVersion=true;
				// The new code is stored at once, so a second call returns false until the version
				// changes again; commit writes synchronously.
				SharedPreferences.Editor editor = versionSharedPreferences.edit();
				editor.putInt(Constants.PARAMS_VERSION_CODE, pi.versionCode);
				editor.commit();						
			}else{
				isNewVersion=false;
			}
		} catch (PackageManager.NameNotFoundException e) {
				isNewVersion=false;
		}		
		return isNewVersion;

	}

	/**
	 * 包含所有需要使用到actvity的组件集合
	 */
	public Map<ActivityType, Object> activtys = new HashMap<ActivityType, Object>();

	/**
	 * 向map中注册一个组件
	 * 
	 * @param type
	 *            注册组件的类型
	 * @param activity
	 *            组件
	 */
	public void registerActivity(ActivityType type, Object activity) {
		// A null type is ignored; registering an existing type replaces the earlier component.
		if (type != null) {
			activtys.put(type, activity);
		}
	}

	/**
	 * 注销map中的指定组件
	 * 
	 * @param type
	 *            注销组件的类型
	 */
	public void unRegisterActivity(ActivityType type) {
		activtys.remove(type);
	}

	/**
	 * 获取一个组件从map中
	 * 
	 * @param type
	 */
	public void getActivity(ActivityType type) {
		activtys.get(type);
	}

	private void unistallNvs() {
		// A command is sent first, then five components are unloaded, and the frame is
		// uninitialized last.
		UniSwitch.getInstance().executeCommand(
				"{79A93AC2-47E8-4985-A75B-7EC4C79C0FD0}",
				65537, "");
		// 卸载组件
		UniSwitch.getInstance().unloadComponent(
				"{2F25BE94-84AC-4FE9-96B6-7D257F0730B1}");
		UniSwitch.getInstance().unloadComponent(
				"{9738FC28-424D-4a18-BA87-FCB19C629A14}");
		UniSwitch.getInstance().unloadComponent(
				"{8836E13D-A307-43DF-8C88-B7783DC728BF}");
		UniSwitch.getInstance().unloadComponent(
				"{C560987C-AD84-40B7-8D17-84583CC090ED}");
		UniSwitch.getInstance().unloadComponent(
				"{3F765D68-5BE7-4BF1-A413-A02AF614461B}");
		UniSwitch.getInstance().uninitializeFrame();
	}
	

}
