/*
 * Keeps a chat WebSocket connection open in the background, logs in over it with a stored token,
 * stores incoming messages and contact lists through content providers, and posts notifications
 * for them. Library callbacks arrive on the socket's own thread and are forwarded as Handler
 * messages, so decoding, database writes and reconnect scheduling run one at a time on the thread
 * that built the service. A scheduled executor sends a heartbeat while mShouldSendHB is set; a
 * received friends list sets it and a close clears it. Bound clients drive the service through the
 * IChatService binder: send JSON, upload a picture and send its link, mark the active
 * conversation, and log in or out. LoginTask fetches a fresh token and opens a new session, and a
 * connectivity receiver opens one when the network comes up or changes type.
 */
package com.ralsarex.mobile72.js.im.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.gxchild.data.provider.UserContentProvider;
import com.ralsarex.mobile72.js.data.chatbean.BaseIn;
import com.ralsarex.mobile72.js.data.chatbean.Login;
import com.ralsarex.mobile72.js.data.chatbean.LoginError;
import com.ralsarex.mobile72.js.data.chatbean.ProtocolFactory;
import com.ralsarex.mobile72.js.data.chatbean.SendMsg;
import com.ralsarex.mobile72.js.data.dao.impl.AccountDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.GroupDaoImpl;
import com.ralsarex.mobile72.js.data.model.Account;
import com.ralsarex.mobile72.js.data.model.FriendMem;
import com.ralsarex.mobile72.js.data.model.FriendMemFirst;
import com.ralsarex.mobile72.js.data.model.Friends;
import com.ralsarex.mobile72.js.data.model.FriendsFirst;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.db.UserTable;
import com.ralsarex.mobile72.js.im.bean.State;
import com.ralsarex.mobile72.js.im.common.Ws;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Mobile72Client;
import com.telnenix.api.school.android.Server;
import com.telnenix.api.school.android.Token;
import com.telnenix.school.social.auth.AuthHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

public class ChatService extends Service {

	private static final String TAG = ChatService.class.getSimpleName();
	
	/**
	 * The system property "mobile72.chat" overrides the endpoint; when it is absent the default
	 * string is used.
	 */
	private String location = System.getProperty("mobile72.chat", "wss://chat.classroom.example/im");
	/**
	 * The current connection; newChatSession closes and detaches the previous one before replacing
	 * it, but close() does not null it, so callers check its ready state as well.
	 */
	private MyWebSocketClient mWSClient;
	/**
	 * Set from the saved user file in tryToLogin and used to tag stored messages and contact rows;
	 * it stays 0 until a login with a token is attempted, or if the user file cannot be read.
	 */
	private long mUid;
	/**
	 * message of type
	 */
	private static final int MSG_OPEN = 1;
	private static final int MSG_ONMESSAGE = 2;
	private static final int MSG_CLOSE = 3;
	private static final int MSG_ERROR = 4;
	private static final int MSG_RECONNECT = 5;
	/**
	 * Milliseconds between a close and the reconnect it leads to.
	 */
	private static final long RECONNECT_DELAY = 5000;
	
	
	public static final String ACTION_MSGRECEIVE = "com.chatservice.msgreceive";
	/**
	 * notification id
	 */
	private static final int CHMOBILE_NOTIFY = 4096;
	
	/**
	 * -1 means no conversation is open. Incoming messages for this id raise no notification, and
	 * sendFile sends uploaded pictures to whatever id is held here when the upload finishes.
	 */
	private long activeBuddyId = -1;
	
	/**
	 * Last seen active network, kept so the receiver can compare the old and new state.
	 */
	private NetworkInfo mNetworkInfo;
	private ConnectivityManager mCm;
	
	private SharedPreferences mSharedPre;
	/**
	 * notification
	 */
	private PendingIntent mPendingIntent;
	private NotificationManager mNm;
	private GroupDaoImpl groupdao;
	
	/**
	 * set when the server rejected the token; suppresses reconnecting in onClose
	 */
	private boolean mScClsedBeacauseOfToken;
	
	/**
	 * Payload sent by mWorker on each heartbeat tick.
	 */
	private static final String HB = "{\"action\":\"hb\"}";
	/**
	 * Seconds, so 4 * 60 = 240 s; used as both the initial delay and the fixed period.
	 */
	private static final long HB_PERIOD = 4 * 60;
	private ScheduledExecutorService mPoolExecutor = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Volatile because it is written on the handler thread and read on the executor thread.
	 */
	private volatile boolean mShouldSendHB;
	private Runnable mWorker = new Runnable() {
		
		@Override
		public void run() {
			// Both the flag and the ready state are checked, and a send that races with a close is
			// caught; an exception thrown out of a scheduleAtFixedRate task would cancel every
			// later heartbeat.
			if(mShouldSendHB && mWSClient != null && mWSClient.getReadyState() == WebSocket.READYSTATE.OPEN) {
				Log.d(TAG, "HB");
				try {
					mWSClient.send(HB);
				} catch (WebsocketNotConnectedException e) {
					Log.e(TAG, "WebSocket NotYetConnected");
				}
			}
		}
	};
	
	private Mobile72Client mSocialClient;
	
	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(TAG, "onCreate");
		// All notifications share this one intent, which brings ThreadsList to the front without
		// stacking a second copy.
		Intent intent = new Intent(getApplicationContext(), ThreadsList.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		mPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mSharedPre = PreferenceManager.getDefaultSharedPreferences(this);
		groupdao = new GroupDaoImpl(this);
		mNm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mCm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Snapshot taken so the first connectivity broadcast has something to compare with.
		this.mNetworkInfo = mCm.getActiveNetworkInfo();
		
		mSocialClient = new Mobile72Client();
		// The token file also feeds the REST client used for picture uploads; without it the
		// client has no access token until LoginTask runs.
		Token token = FileUtil.loadToken(getFilesDir() + "/token");
		if(token != null) 
			mSocialClient.setAccessToken(token);
		// Connects at once if a network is up; otherwise the connectivity receiver starts the
		// session later.
		newChatSession();
		
		//start heat beat
		this.mPoolExecutor.scheduleAtFixedRate(mWorker, HB_PERIOD, HB_PERIOD, TimeUnit.SECONDS);
		
		//监听网络状态变化
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(mNetworkStateReceiver, filter);
	}

	/**
	 * True only for a client whose socket is currently OPEN.
	 */
	private boolean isWebScoketAvailable() {
		return mWSClient != null && this.mWSClient.getReadyState() == WebSocket.READYSTATE.OPEN;
	}
	
	/**
	 * Each of these preference flags defaults to true when its key has never been written; the
	 * *_online set governs friend-online notices separately from message notices.
	 */
	private boolean isNotifyEnable() {
		return mSharedPre.getBoolean("chat_notify", true);
	}
	
	private boolean isVoiceEnable() {
		return mSharedPre.getBoolean("chat_voice", true);
	}
	
	private boolean isVibrationEnable() {
		return mSharedPre.getBoolean("chat_vibration", true);
	}
	
	private boolean isNotifyOnlineEnable() {
		return mSharedPre.getBoolean("chat_notify_online", true);
	}
	
	private boolean isVoiceOnlineEnable() {
		return mSharedPre.getBoolean("chat_voice_online", true);
	}
	
	private boolean isVibrationOnlineEnable() {
		return mSharedPre.getBoolean("chat_vibration_online", true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy");
		
		// Pending handler messages are dropped so that a queued MSG_RECONNECT cannot open a new
		// connection after the service is gone.
		unregisterReceiver(mNetworkStateReceiver);
		this.handler.removeCallbacksAndMessages(null);
		// Stops future heartbeat runs; a run already in progress may still finish.
		this.mPoolExecutor.shutdown();;
		close();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return serviceBinder;
	}
	
	//连接消息服务
    private void newChatSession(){
		// Does nothing without a connected network; the connectivity receiver calls this again
		// once one appears.
		NetworkInfo info = mCm.getActiveNetworkInfo();
		if(info != null && info.isConnected()) {
	    	try {
				Log.d(TAG, "create new WebSocketClient");
				// The old client is closed and detached first so that its late callbacks cannot
				// reach the service and schedule a reconnect.
				close();
	    		mWSClient = new MyWebSocketClient(this.location);
	    		mWSClient.setWebSocketClientListener(mWebSocketListener);
				// connect() returns at once; the handshake completes on the library's thread and
				// is reported through onOpen, which leads to tryToLogin.
				mWSClient.connect();
			} catch (URISyntaxException e) {
				// A malformed endpoint leaves mWSClient pointing at the old, already closed
				// client.
				e.printStackTrace();
			}
		}else {
			Log.w(TAG, "network not available");
		}
	}
    
    /**
     * Detaching the listener means any onClose the library still reports for this client is
     * dropped and never reaches the handler.
     */
    private void close() {
    	Log.w(TAG, "close WebSocket");
    	if(mWSClient != null) {
    		mWSClient.close();
    		mWSClient.removeListener();
    	}
    }
    
    /**
     * Forwards the library's four callbacks to a listener that can be detached; once
     * removeListener has run, every callback from this client is ignored.
     */
    private static class MyWebSocketClient extends WebSocketClient {

    	private WebSocketClientListener mListener;
    	
    	public MyWebSocketClient(String url) throws URISyntaxException {
			// Uses the library's Draft_17 handshake for the given endpoint string.
			super(new URI(url), new Draft_17());
		}

		public MyWebSocketClient(URI serverUri, Draft draft) {
			super(serverUri, draft);
		}
    	
		public void setWebSocketClientListener(WebSocketClientListener listener) {
			this.mListener = listener;
		}
		
		public void removeListener() {
			this.mListener = null;
		}
		
		//连接关闭时调用的方法
		@Override
		public void onClose(int code, String reason, boolean remote) {
			
			super.onClosing(code, reason, remote);
			
			if(this.mListener != null) {
				mListener.onClose(code, reason, remote);
			}
			
		}

		@Override
		public void onError(Exception ex) {
			if(this.mListener != null) {
				mListener.onError(ex);
			}
		}

		@Override
		public void onMessage(String message) {
			if(this.mListener != null) {
				mListener.onMessage(message);
			}
		}

		@Override
		public void onOpen(ServerHandshake handshakedata) {
			if(this.mListener != null) {
				mListener.onOpen(handshakedata);
			}
		}
    	
    } 
    
    /**
     * Every row written here is inbound (is_inbound 1); sent_time comes from the message,
     * received_time is the local clock, and the provider's URI for the new row is returned.
     */
    private Uri insertMessageInDb(long buddy, String body, long sendTime, int type, long groupId, long userId) {
    	ContentValues cv = new ContentValues();
    	cv.put("sender_id", buddy);
    	cv.put("body", body);
    	cv.put("is_inbound", 1);
    	cv.put("type", type);
    	cv.put("sent_time", sendTime);
    	cv.put("received_time", System.currentTimeMillis());
    	cv.put("group_id", groupId);
		cv.put("user_id", userId);
    	return this.getContentResolver().insert(Ws.MessageTable.CONTENT_URI, cv);
    }
    
    private void processMessage(com.ralsarex.mobile72.js.data.chatbean.Message message) {
    	// Maps the content type to a stored code; any unrecognised type keeps the default 1, so
    	// "video" would be stored as text.
    	String messageType = message.content_type;
    	int mimeType = 1;
    	//1 text  2 image  3 audio
    	if("txt".equals(messageType)) {
    		mimeType = 1;
        }
        else if("picture".equals(messageType)) {
        	mimeType = 2;
        }
        else if("audio".equals(messageType)) {
        	mimeType = 3;
        }
    	// The timestamp string is parsed with Long.valueOf, so a non-numeric value throws
    	// NumberFormatException before anything is stored.
    	insertMessageInDb(message.from.id, message.content, Long.valueOf(message.timestamp), mimeType, message.group_id, mUid);
    }
    
    /**
     * Reads the token file on every call and returns null when the file or its token is missing.
     */
    private String getImToken() {
    	String token = null;
    	Token tokenObj = FileUtil.loadToken(getFilesDir() + "/token");
    	if(tokenObj != null)
    		token = tokenObj.getToken();
    	return token;
    }
    
    /**
     * Returns 0 when the user file cannot be read; a null user also ends here, because the
     * NullPointerException is caught.
     */
    private long loadUserId() {
		long uid = 0;
		try {
			User user = FileUtil.loadUser(getFilesDir() + "/user");
			uid = user.id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uid;
	}
    
    /**
     * Runs on each socket open. With a token it sends the login frame; without one, LoginTask gets
     * a token and opens a new session, whose open calls this again and now finds the token.
     */
    private void tryToLogin() {
    	Log.d(TAG, "tryToLogin");
		String token = this.getImToken();
		if(!TextUtils.isEmpty(token)) {
			
			//第一次链接到IM会传递token
			
			this.mUid = loadUserId();
			try {
				// The socket may have closed between the open event and this send; the failure is
				// only logged.
				mWSClient.send(Login.constructJson(token));
			} catch (WebsocketNotConnectedException e) {
				Log.e(TAG, "WebSocket NotYetConnected");
			}
		}else {
			Log.w(TAG, "ImToken is null, begin to LoginTask");
			new LoginTask().execute();
		}
	}
    
    private void onReceiveMessage(String json) {
    	
    	Log.i("basein_json", json);
    	
    	// The generic decode only supplies the type; each branch below decodes or casts again for
    	// its own fields.
    	BaseIn basein = ProtocolFactory.decodechatin(json);
    	String type = basein.type;
    	
    	//Message
    	if(BaseIn.TYPE_MESSAGE.equals(type)) {
    		
    		com.ralsarex.mobile72.js.data.chatbean.Message message = ProtocolFactory.decodechatmessage(json);
			this.processMessage(message);
			
			// group_id 0 marks a direct message. The conversation key compared with activeBuddyId
			// is the group id for group messages and the sender id otherwise.
			boolean groupMesg = message.group_id != 0;
			long uid;
			if(groupMesg) 
				uid = message.group_id;
			else
				uid = message.from.id;
			
			String ticker = null, content = null; 
			if(groupMesg) {
				ticker = "群组消息";
				content = message.from.name + ":" + message.content;
			}else {
				ticker = message.from.name + "的消息";
				content = message.content;
			}
			
			// A notification is raised only when the conversation is not the open one, the message
			// window is not alive and notifications are enabled.
			if(!(activeBuddyId != -1 && activeBuddyId == uid)) {
				if(!NotificationHelper.getInstance().isMsgWindowAlive() && this.isNotifyEnable()) {
					NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
					builder.setAutoCancel(true);
					builder.setSmallIcon(R.drawable.logo);
					builder.setTicker(ticker);
					builder.setContentTitle(ticker);
					builder.setContentText(content);
					builder.setContentIntent(this.mPendingIntent);
					
					// Lights are always set; vibration and sound follow the preferences, e.g.
					// vibration on with voice off gives DEFAULT_VIBRATE | DEFAULT_LIGHTS.
					if(isVibrationEnable()) {
						if(isVoiceEnable()) {
							builder.setDefaults(Notification.DEFAULT_ALL);
						}else {
							builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
						}
					}else {
						if(isVoiceEnable()) {
							builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
						}else {
							builder.setDefaults(Notification.DEFAULT_LIGHTS);
						}
					}
					
					Notification notification = builder.getNotification();
					// Every notification uses the same id, so each one replaces the one before,
					// online notices included.
					mNm.notify(CHMOBILE_NOTIFY, notification);
				}
			}
			
		}
    	//Friends
    	else if(BaseIn.TYPE_FRIENDS.equals(type)) {
    		// A friends list is the first reply after a successful login, so it clears the token
    		// flag and turns the heartbeat on.
    		this.mScClsedBeacauseOfToken = false;
    		this.mShouldSendHB = true;
    		// Only the JSON keys are lowercased before parsing, so string values such as names keep
    		// their case.
    		FriendsFirst ff = (FriendsFirst) gson.fromJson(lowerCaseKeys(new JsonParser().parse(json)), new TypeToken<FriendsFirst>() {}.getType());;
    		// Contact rows and groups of types 3, 4 and 5 for this account are deleted first, so
    		// each friends list replaces the stored one rather than adding to it.
    		getContentResolver().delete(Uri.withAppendedPath(UserContentProvider.ACCOUNTID_FIELD_CONTENT_URI, String.valueOf(mUid)), "groupId in ( select groupId from groups WHERE groupType in ('3','4','5') )", null);
    		groupdao.execSql("delete from groups where accountId = '"+String.valueOf(mUid)+ "' and groupType in ('3','4','5')", null);
    		// Copies both decoded lists field by field into FriendMem; when ff is null both lists
    		// stay empty and insertDataBase writes nothing.
    		Friends f = new Friends();
    		f.class_members = new ArrayList<FriendMem>();
    		f.friend = new ArrayList<FriendMem>();
			if(ff != null)
			for(FriendMemFirst f1 : ff.class_members) {
				FriendMem fm = new FriendMem();
				fm.avatar = f1.avatar;
				fm.dn = f1.dn;
				fm.groupid = f1.group_id;
				fm.groupname = f1.group_name;
				fm.id = f1.id;
				fm.name = f1.name;
				fm.type = f1.type;
				f.class_members.add(fm);
			}
			
			if(ff != null)
			for(FriendMemFirst f1 : ff.friends) {
				FriendMem fm = new FriendMem();
				fm.avatar = f1.avatar;
				fm.dn = f1.dn;
				fm.groupid = f1.group_id;
				fm.groupname = f1.group_name;
				fm.id = f1.id;
				fm.name = f1.name;
				fm.type = f1.type;
				f.friend.add(fm);
			}
			insertDataBase(f.class_members, Group.GROUPTYPE_CLASSMEM, this.mUid);
			insertDataBase(f.friend, Group.GROUPTYPE_FRIEND, this.mUid);
		}
    	//Error
    	else if(BaseIn.TYPE_ERROR.equals(type)) {
    		// Relies on decodechatin returning a LoginError for the error type.
    		LoginError loginError = (LoginError) basein;
    		Log.e(TAG, "login error:" + loginError.msg);
    		// On 400 or 403 the flag stops onClose from scheduling a reconnect, and LoginTask
    		// opens the next session itself once it has a new token.
    		if(loginError.code == 403 || loginError.code == 400) {
    			Log.w(TAG, "token maybe expires. so to login.");
    			this.mScClsedBeacauseOfToken = true;
    			new LoginTask().execute();
    		}
    	}
    	//Status
    	else if(BaseIn.TYPE_STATUS.equals(type)) {
    		Log.d(TAG, "new status");
    		State state = (State)basein;
    		// Only an "online" status raises a notice; other statuses are only logged.
    		if("online".equals(state.status) && isNotifyOnlineEnable()) {
    			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
    			builder.setAutoCancel(true)
    			.setTicker(state.friend_name + "上线了")
    			.setContentTitle("上线通知")
    			.setContentText(state.friend_name + "上线了")
    			.setContentIntent(this.mPendingIntent)
    			.setSmallIcon(R.drawable.logo);
    			
    			if(isVibrationOnlineEnable()) {
					if(isVoiceOnlineEnable()) {
						builder.setDefaults(Notification.DEFAULT_ALL);
					}else {
						builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
					}
				}else {
					if(isVoiceOnlineEnable()) {
						builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
					}else {
						builder.setDefaults(Notification.DEFAULT_LIGHTS);
					}
				}
    			mNm.notify(CHMOBILE_NOTIFY, builder.getNotification());
    		}
    	}
    }
    
    /**
     * Runs on the handler thread with the close code taken from arg1.
     */
    private void onClose(int errorType) {
    	mShouldSendHB = false;
    	if(this.mWSClient != null) {
    		// Detaches the closed client so that no further callbacks from it are handled.
    		mWSClient.removeListener();
    	}
    	// Reconnect, after a delay, unless the close code is 1006 (abnormal closure in the
    	// WebSocket standard) or the server rejected the token. In the token case, LoginTask opens
    	// a new session itself once it has a fresh token.
    	if(errorType != 1006 && !this.mScClsedBeacauseOfToken) {
    		handler.sendEmptyMessageDelayed(MSG_RECONNECT, RECONNECT_DELAY);
    	}
    }
    
    private void onError() {
    	Log.e(TAG, "onError");
    }
    
    /**
     * Goes through newChatSession, so a reconnect attempted while offline does nothing and waits
     * for the connectivity receiver.
     */
    private void reconnect() {
    	Log.w(TAG, "reconnect");
    	newChatSession();
    }
    
    /**
     * Builds one batch insert of contact rows and one Group per distinct group id with a member
     * count. Entries with id -1 are skipped entirely. For example, members in groups 7, 7 and 9
     * give group 7 with count 2 and group 9 with count 1. A failed batch is only logged, and the
     * groups are still inserted.
     */
    private void insertDataBase(List<FriendMem> listfriend,int grouptype,long uid){
		if(listfriend!=null&&listfriend.size()>0){
				// Keyed by the group id as a string, so members sharing an id add to one Group.
				Map<String,Group> map= new HashMap<String, Group>();
				ArrayList<ContentProviderOperation> ops= new ArrayList<ContentProviderOperation>();
				for(FriendMem f:listfriend){
					if(f.id!=-1){
					 Group g=map.get(String.valueOf(f.groupid));
					 if(g!=null){
						 g.groupMembersCount++;
					 }else{
						 g= new Group();
						 g.groupMembersCount=1;
						 g.accountId=uid;
						 g.groupId=f.groupid;
						 g.groupName=f.groupname;
						 g.groupType=grouptype;
						 map.put(String.valueOf(f.groupid), g);
					 }
						ContentValues values = UserTable.getUserContentValuesbyFriend(f, uid);
						ContentProviderOperation op =ContentProviderOperation.newInsert(UserContentProvider.CONTENT_URI).withValues(values).build();
						ops.add(op);
					}
				}
				try {
					// The authority string must match the one the contact provider is registered
					// under.
					this.getContentResolver().applyBatch("com.ralsarex.mobile72.gxchild.data.provider.usercontentprovider",ops);
				} catch (RemoteException e) {
					LogUtil.d(TAG,e.getMessage());
				} catch (OperationApplicationException e) {
					LogUtil.d(TAG,e.getMessage());
				}
				List<Group> list= new ArrayList<Group>();
				for(Map.Entry<String, Group> e:map.entrySet()){
					list.add(e.getValue());
				}
				groupdao.insertList(list);
		}
	}

	/**
	 * Built in a field initializer without a Looper argument, so it binds to the thread creating
	 * the service and all cases run one after another there.
	 */
	private Handler handler = new Handler() { 
		public void handleMessage(Message msg) {
			if(msg.obj != null)
				Log.d(TAG, msg.obj.toString());
			switch(msg.what) {
			
			case MSG_OPEN:
				tryToLogin();
				break;
				
			case MSG_ONMESSAGE: 
				onReceiveMessage((String)msg.obj);
				break;
				
			case MSG_CLOSE:
				// arg1 carries the WebSocket close code set in mWebSocketListener.onClose.
				onClose(msg.arg1);
				break;
				
			case MSG_ERROR:
				onError();
				break;
				
			case MSG_RECONNECT:
				reconnect();
				break;
				
			default: 
				break;
			}
		}
	};
	
	/**
	 * Holds upload listeners from bound clients; entries whose process dies are dropped by
	 * RemoteCallbackList.
	 */
	private RemoteCallbackList<IUploadFileListener> mUploadCallback = new RemoteCallbackList<IUploadFileListener>();
	
	/**
	 * Pairs the client's message id, which is only echoed back in callbacks, with the file path to
	 * upload.
	 */
	private class UploadTask {
		long msgId;
		String source;
		public UploadTask(long id, String source) {
			msgId = id;
			this.source = source;
		}
	}
	
	/**
	 * Binder methods run on binder threads, not on the handler thread.
	 */
	private IChatService.Stub serviceBinder = new IChatService.Stub() {
		
		/**
		 * message是json
		 */
		@Override
		public void send(String message) throws RemoteException {
			Log.d(TAG, "remote: send");
			// When the socket is not open the message is dropped without any error reaching the
			// caller.
			if(isWebScoketAvailable()) {
				try {
					mWSClient.send(message);
				} catch (WebsocketNotConnectedException e) {
					Log.e(TAG, "WebSocket NotYetConnected");
				}
			}
		}
		
		// The upload runs on a new thread per call, and listeners hear start, then success or
		// error, for the given id.
		public void sendFile(final long id, final String filePath, final boolean group) throws RemoteException {
			Log.d(TAG, "remote: sendFile");
			//首先要上传文件 获取内容链接 主要用信通的
			new Thread(new Runnable() {
				private void doUpload(UploadTask task) {
					uploadStart(task.msgId);
					try {
					// A result of 1 means success, and its description is sent as the picture
					// content. The recipient is the active buddy at completion time, not at the
					// time of the call.
					Result result = mSocialClient.uploadPhoto(getApplicationContext(), "", -1L, task.source);
					if(result.result == 1) {
						if(group) {
							//发一张群组图片
							serviceBinder.send(SendMsg.createGroupPicMessage(activeBuddyId, result.description));
						}else {
							serviceBinder.send(SendMsg.createPicMsg(activeBuddyId, result.description));
						}
						uploadSuccess(task.msgId);
					}else {
						uploadError(task.msgId);
					}
				} catch (RemoteException e1) {
					e1.printStackTrace();
					uploadError(task.msgId);
				} catch (ClientException e) {
					LogUtil.e(TAG, "upload photo fail.");
					uploadError(task.msgId);
				}
				}
				
				@Override
				public void run() {
					doUpload(new UploadTask(id, filePath));
				}
				
			}).start();
		}
		
		@Override
		public void setActiveBuddyId(long buddyId) throws RemoteException {
			Log.d(TAG, "remote: setActiveBuddyId"  + buddyId);
			activeBuddyId = buddyId;
		}
		
		@Override
		public void registerUploadListener(IUploadFileListener listener) throws RemoteException {
			if(listener != null) {
				mUploadCallback.register(listener);
			}
		}
		
		@Override
		public void unregisterUploadListener(IUploadFileListener listener) throws RemoteException {
			if(listener != null) {
				mUploadCallback.unregister(listener);
			}
		}
		
		@Override
		public void login() throws RemoteException {
			Log.d(TAG, "remote: login");
			// Forces a fresh token even when one is saved; on success LoginTask replaces the
			// current session.
			new LoginTask().execute();
		}

		@Override
		public void logout() throws RemoteException {
			Log.d(TAG, "remote: logout");
			// Closes and detaches the client. Heartbeats then skip because the socket is no longer
			// open, and no new session starts until login, a network change or a restart.
			close();
		}
	};
	
	/**
	 * Synchronized because RemoteCallbackList allows only one broadcast at a time, and several
	 * upload threads may report at once.
	 */
	private synchronized void uploadStart(long msgId) {
		int N = mUploadCallback.beginBroadcast();
	    for (int j = 0; j < N; j++) {
	    	try {
	    		IUploadFileListener ufl = mUploadCallback.getBroadcastItem(j);
	    		// A listener whose call fails is skipped and the broadcast continues with the
	    		// rest.
	    		ufl.onProgressUpdate(msgId);
	    	}catch(RemoteException e) {
	    		
	    	}
	    }
	    mUploadCallback.finishBroadcast();
	}
	
	private synchronized void uploadSuccess(long msgId) {
		int N = mUploadCallback.beginBroadcast();
	    for (int j = 0; j < N; j++) {
	    	try {
	    		IUploadFileListener ufl = mUploadCallback.getBroadcastItem(j);
	    		ufl.onUploadSuccess(msgId);
	    	}catch(RemoteException e) {
	    		
	    	}
	    }
	    mUploadCallback.finishBroadcast();
	}
	
	private synchronized void uploadError(long msgId) {
		int N = mUploadCallback.beginBroadcast();
	    for (int j = 0; j < N; j++) {
	    	try {
	    		IUploadFileListener ufl = mUploadCallback.getBroadcastItem(j);
	    		ufl.onUploadError(msgId);
	    	}catch(RemoteException e) {
	    		
	    	}
	    }
	    mUploadCallback.finishBroadcast();
	}
	
	/**
	 * Runs on the socket's thread and does no work itself; every event is queued to the handler.
	 */
	private WebSocketClientListener mWebSocketListener = new WebSocketClientListener() {
		
		@Override
		public void onOpen(ServerHandshake handshakedata) {
			Log.d(TAG, "WebSocketClientListener onOpen");
			handler.sendEmptyMessage(MSG_OPEN);
		}
		
		@Override
		public void onMessage(String message) {
			Log.d(TAG, "WebSocketClientListener onMessage");
			// The raw JSON text travels in obj and is decoded in onReceiveMessage.
			handler.sendMessage(handler.obtainMessage(MSG_ONMESSAGE, message));
		}
		
		@Override
		public void onClose(int code, String reason, boolean remote) {
			Log.w(TAG, "WebSocketClientListener onClose code:" + code + " reason:" + reason);
			// The close code is packed into arg1; reason and remote are only logged.
			handler.sendMessage(handler.obtainMessage(MSG_CLOSE, code, 0));
		}
		
		@Override
		public void onError(Exception ex) {
			Log.e(TAG, "WebSocketClientListener onError");
			handler.sendEmptyMessage(MSG_ERROR);
		}
	};

	/**
	 * Maps lower_case_with_underscores JSON keys to fields and parses dates in the given pattern.
	 */
	private static final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setDateFormat("yyyy-MM-dd HH:mm:ss").create();;
	
	/**
	 * Returns a copy with every object key lowercased at any depth, leaving values unchanged. If
	 * two keys collide once lowercased, e.g. "Name" and "name", the one iterated later replaces
	 * the other.
	 */
	private static JsonElement lowerCaseKeys(JsonElement element) {
		if(element.isJsonObject()) {
			JsonObject lowered = new JsonObject();
			for(Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
				lowered.add(e.getKey().toLowerCase(Locale.CHINA), lowerCaseKeys(e.getValue()));
			}
			return lowered;
		}
		if(element.isJsonArray()) {
			JsonArray lowered = new JsonArray();
			for(JsonElement e : element.getAsJsonArray()) {
				lowered.add(lowerCaseKeys(e));
			}
			return lowered;
		}
		return element;
	}
	
	/**
	 * Password grant in the background; returns true only after the new token is set on the REST
	 * client and saved to the token file.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			
			try {
				User user = FileUtil.loadUser(getFilesDir() + "/user");
				if (user != null) {
					Log.d(TAG, "XXTUser is not null, begin to auth");
					AccountDaoImpl accountDao = new AccountDaoImpl(ChatService.this);
					// Takes the first account row stored for the saved user id.
					List<Account> accounts = accountDao.rawQuery("select * from account where userid = ?", new String[]{String.valueOf(user.id)});
					if(accounts != null && accounts.size() > 0) {
						Account account = accounts.get(0);
						String username = account.username;
						String password = account.getPasswords();
						Log.d(TAG, "username:" + username + " userType:" + user.type);
						//get appkey appsecret
						Bundle bundle = new Bundle();
						bundle.putString("username", username);
						bundle.putString("user_type", String.valueOf(user.type));
						bundle.putString("password", password);
						bundle.putString("grant_type", "password");
						bundle.putString("client_id", Mobile72Client.APP_KEY);
						bundle.putString("client_secret", Mobile72Client.APP_SECRET);
						// Any network or parse failure throws, and the catch below turns it into
						// false.
						String response = AuthHelper.oauth(Server.URL_OAUTH_TOKEN, bundle);
						Log.d(TAG, "oauth response received");
						Token token = new Token(response);
						mSocialClient.setAccessToken(token);
						FileUtil.saveToken(token, getFilesDir() + "/token");
						return true;
					}
				} else {
					Log.w(TAG, "user is null");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "login im fail");
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Only a saved token leads to a new session; on failure the service stays
			// disconnected.
			if(result) {
				newChatSession();
			}
		}
	}
	
	/**
	 * Mirrors the WebSocketClient callbacks so MyWebSocketClient can hand them to the service.
	 */
	interface WebSocketClientListener {
		public void onOpen(ServerHandshake handshakedata);
		public void onMessage(String message);
		public void onClose(int code, String reason, boolean remote);
		public void onError(Exception ex);
	}
	
	/**
	 * Starts a session when the network goes from absent or disconnected to connected, or when a
	 * connected network changes type, e.g. from Wi-Fi to mobile. A lost network starts nothing
	 * here.
	 */
	private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        	NetworkInfo oldNetworkInfo = mNetworkInfo;
        	mNetworkInfo = mCm.getActiveNetworkInfo();
        	
        	if(oldNetworkInfo == null) {
        		if(mNetworkInfo != null && mNetworkInfo.isConnected()){
            		newChatSession();
            	}
        	}else {
        		if (mNetworkInfo != null) {
	        		if (!oldNetworkInfo.isConnected()) {
	        			if (mNetworkInfo.isConnected()) {
	        				newChatSession();
	        			}
	        		}else if(mNetworkInfo.isConnected() && mNetworkInfo.getType() != oldNetworkInfo.getType()) {
	        			newChatSession();
	        		}
        		}
        	}
        }
	};

}
