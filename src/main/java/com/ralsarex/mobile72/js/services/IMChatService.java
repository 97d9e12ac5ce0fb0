/*
 * Started Android service that keeps the app's XMPP session logged in and turns incoming chat
 * messages into stored conversation summaries, notifications and broadcasts. onStartCommand may
 * launch LoginOLAsyncTask, whose login call registers chatListener on the connection, connects,
 * logs in and posts a result code to loginHandler, which sets the static isConnected flag.
 * chatListener forwards each message body to chatMessageHandler, which parses it, updates the
 * sender's MsgBean row through PushMsgImpl and may call showNotification. The static msgCount and
 * userIds totals are seeded in onCreate from stored unread counts.
 */
package com.ralsarex.mobile72.js.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.activity_new.ChatOnetoOneActivity;
import com.ralsarex.mobile72.js.activity_new.HomeTabActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.PushMsgImpl;
import com.ralsarex.mobile72.js.data.dao.impl.V2ContacksDaoImpl;
import com.ralsarex.mobile72.js.data.model.ChatContentWrapper;
import com.ralsarex.mobile72.js.data.model.MsgBean;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.V2Contacks;
import com.ralsarex.mobile72.js.data.model.V2Message;
import com.ralsarex.mobile72.js.im.app.V2ChatView;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.telnenix.api.school.android.XmppConnectionManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;

public class IMChatService extends Service {

    private static final String TAG = IMChatService.class.getSimpleName();
    private static final int CHMOBILE_NOTIFY = 4096;
    private long mUid;
    private SharedPreferences mSharedPre;
    private NotificationManager mNm;
    private PendingIntent mPendingIntent;
    private boolean mScClsedBeacauseOfToken;
    private long activeBuddyId = -1;
	private LoginOLAsyncTask loginOLTask;
	/**
	 * Set only by loginHandler: true after login returned 0. While true, onStartCommand starts no
	 * new login.
	 */
	public static boolean isConnected;
	/**
	 * Running total of unread messages across all sessions, shown in the notification title.
	 */
	public static long msgCount;
	/**
	 * Session ids that have unread messages; its size decides whether a tap on the notification
	 * opens one chat or the home tab.
	 */
	public static Set<Long> userIds = new HashSet<Long>();
	private PushMsgImpl impl;
	private Notification notification;
	private String userName;
	private long latestUserId;
	private V2ContacksDaoImpl contacksDaoImpl;
	
    @Override
    public void onCreate() {
        super.onCreate();
        XmppConnectionManager.getInstance().init();
        impl = new PushMsgImpl(this);
        contacksDaoImpl = new V2ContacksDaoImpl(this);
        mSharedPre = getSharedPreferences("sp_is_send_message", Context.MODE_PRIVATE);
        mNm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // One Notification object is reused by every showNotification call; FLAG_AUTO_CANCEL
        // removes it when tapped.
        notification = new Notification(R.drawable.logo , "", System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Seeds the totals from stored rows. Example: rows for sessions 7 and 9 with unread counts
        // 2 and 3 give msgCount 5 and userIds {7, 9}; rows with 0 unread are skipped.
        List<MsgBean> msgList = impl.find();
        for (MsgBean bean : msgList) {
        	if(bean.unReadNum != 0){
        		userIds.add(bean.sessionId);
        		msgCount += bean.unReadNum;
        	}
		}
    }
    
    /**
     * Posts the chat notification under the fixed id 51, so each call replaces the previous one
     * instead of adding another.
     */
    private void showNotification(MsgBean bean) {
    	notification.when = System.currentTimeMillis();
    	Intent i = new Intent();
    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	if(!userIds.contains(bean.sessionId)){
    		userIds.add(bean.sessionId);
    	}
    	// Example: userIds {7, 9} with msgCount 5 gives a title counting 2 contacts and 5
    	// messages, and a tap opens HomeTabActivity. With only {7}, the title uses bean.name and a
    	// tap opens ChatOnetoOneActivity with buddy_id 7.
    	if(userIds.size() > 1){
    		userName = userIds.size() + "个联系人（" + msgCount + "条新消息）";
    		i.setClass(IMChatService.this, HomeTabActivity.class);
    	} else {
    		userName = bean.name + "（" + msgCount + "条新消息）";
    		i.setClass(IMChatService.this, ChatOnetoOneActivity.class);
    		i.putExtra("buddy_id", bean.sessionId);
    	}
    	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so this call's intent
    	// and extras replace the earlier ones.
    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    	notification.tickerText = bean.name+"：" + bean.content;
    	notification.setLatestEventInfo(this, userName, bean.content, contentIntent);
    	mNm.notify(51, notification);
    }


	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// A new login starts only when CleanUtil.isAsynctaskFinished accepts the current task and
		// no connection is flagged, so two logins never run from here at once.
		if (CleanUtil.isAsynctaskFinished(loginOLTask) && !isConnected) {
			try {
				// Drops any existing connection first so the login starts from a fresh connect.
				XmppConnectionManager.getInstance().disconnect();
				loginOLTask = new LoginOLAsyncTask();
				loginOLTask.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        return super.onStartCommand(intent, flags, startId);
    }

	
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means bindService callers get no binder; the service is driven only
        // through startService.
        return null;
    }

    @Override
    public void onDestroy() {
    	// Closes the XMPP connection so no listener keeps delivering messages after the service
    	// stops.
    	XmppConnectionManager.getInstance().disconnect();
        super.onDestroy();
    }
    
	/**
	 * Registered on the connection's chat manager in login. Every new chat, local or remote, gets
	 * a message listener.
	 */
	ChatManagerListener chatListener = new ChatManagerListener() {

		@Override
		public void chatCreated(final Chat chat,
				boolean isLocal) {
			chat.addMessageListener(new MessageListener() {
				@Override
				public void processMessage(Chat chat,
						final Message msg) {

					// Smack calls processMessage on its own thread, so the body is handed to
					// chatMessageHandler, which runs on the thread that created the service. A new
					// Message has what 0, the only case that handler processes.
					String body = msg.getBody();
					android.os.Message message = new android.os.Message();
					message.obj = body;
					chatMessageHandler.sendMessage(message);
				}

			});
		}
	};
	private Handler chatMessageHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Log.e("",msg.obj.toString());
				String ts = msg.obj.toString();
				// A null parse result is ignored. fromUserId must parse as a long, or parseLong
				// throws.
				V2Message result = ChmobileApplication.client.getReceiveMessage(ts);
				// Messages whose sender is the logged-in user are dropped.
				if(result != null && Long.parseLong(result.fromUserId) == ChmobileApplication.mUser.id){
					return;
				}
				if(result != null){
					
					// Only messages from a session not currently open in ChatOnetoOneActivity add
					// to the global unread count.
					if(ChatOnetoOneActivity.curSessionId != Long.parseLong(result.fromUserId)){
			    		msgCount ++;
			    	}
			    	// The sender's name comes from the wrapper when it has one, else from the
			    	// local contacts table nickname, else it is empty.
			    	ChatContentWrapper contentWrapper = V2ChatView.getContentWrapper(result.sendContents);
			    	result.sendContents = contentWrapper.content;
			    	if(contentWrapper.name == null){
			    		V2Contacks contack = contacksDaoImpl.getContackByUserid(Long.parseLong(result.fromUserId));
			    		if(contack != null){
			    			result.fromUserName = contack.nickname;
			    		} else {
			    			result.fromUserName = "";
			    		}
			    	} else {
			    		result.fromUserName = contentWrapper.name;
			    	}
					// Keeps the latest parsed message in a shared static for other screens.
					ChmobileApplication.receive_Message = result;
					// Looks up the summary row for this sender and the current user; only the
					// first match is used.
					List<MsgBean> msgList = impl.find(null, "session_id="+result.fromUserId + " and user_id="+ChmobileApplication.mUser.id, null, null, null, null, null);
					MsgBean msgBean;
					// A new conversation row starts with unread 1, or 0 if that chat is open.
					if(msgList.size() == 0){
						msgBean = new MsgBean();
						msgBean.msgType = 2;
						msgBean.userId = ChmobileApplication.mUser.id;
						msgBean.sessionId = Long.parseLong(result.fromUserId);
						msgBean.avatarUrl = AppUtils.getUserProfileUrl(msgBean.sessionId);
						msgBean.unReadNum = ChatOnetoOneActivity.curSessionId == msgBean.sessionId?0:1;
						msgBean.name = result.fromUserName;
						msgBean.content = V2ChatView.getContentByType(Integer.parseInt(result.type),result.sendContents);
						msgBean.time = result.sendTime;
						impl.insert(msgBean);
					} else {
						msgBean = msgList.get(0);
						// Example: an existing row with unread 3 becomes 4 when the chat is not
						// open; if the chat is open, it is reset to 0.
						msgBean.unReadNum = ChatOnetoOneActivity.curSessionId == msgBean.sessionId?0:msgBean.unReadNum+1;
						msgBean.content = V2ChatView.getContentByType(Integer.parseInt(result.type),result.sendContents);
						msgBean.time = result.sendTime;
						impl.update(msgBean);
					}
					// Notifies only when the "is_send_message" preference allows and the sender's
					// chat is not the open one.
					if(isNotifyEnable() && msgBean.sessionId != ChatOnetoOneActivity.curSessionId){
						showNotification(msgBean);
					}
					// The broadcast carries the session id in chat_task_id so screens can refresh.
					// It is sent even when the notification is suppressed.
					IMChatService.this.sendBroadcast(new Intent("com.ralsarex.mobile72.gxchild.intent.action.chat_message").putExtra("chat_task_id", msgBean.sessionId));
			        
				}
				
				break;
			}
			super.handleMessage(msg);
		}
	};
    private Handler loginHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
        	// Code 0 marks the session connected. Any other code (3, 4 or 5 from login) shows an
        	// AlertUtil text and clears the flag, so a later onStartCommand can retry.
        	switch (msg.what) {
			case 0:
				isConnected = true;
				break;
			default:
				AlertUtil.showText(IMChatService.this, "网络异常");
				isConnected = false;
				break;
			}
            super.handleMessage(msg);
        }
    };
    

	/**
	 * doInBackground runs login off the main thread because connect and login block on the
	 * network; onPostExecute runs on the main thread and forwards the code. With no logged-in
	 * user, conResult stays null and nothing is posted, so isConnected is left unchanged.
	 */
	private class LoginOLAsyncTask extends AsyncTask<Void, Void, User> {
		private Integer conResult;
		@Override
		protected User doInBackground(Void... params) {
			if(ChmobileApplication.mUser!=null){
				long userId = ChmobileApplication.mUser.id;
				 System.out.print(userId);
				conResult = login(userId + "", "XMPP_PASSWORD_PLACEHOLDER");
			}
			return null;
		}

		@Override
		protected void onPostExecute(User result) {
			if (conResult != null) {
				loginHandler.sendEmptyMessage(conResult);
			}
		}
	}
	
	/**
	 * Returns 0 on success or an error code that loginHandler treats as failure.
	 */
	private Integer login(String usern, String pwd) {
		Integer res = 0;
		try {
			XMPPConnection con = XmppConnectionManager.getInstance().getConnection();
			if (con != null) {
				// The chat listener is added before connect and login so chats arriving right
				// after login are caught.
				con.getChatManager().addChatListener(chatListener);
				if(!con.isConnected()){
					con.connect();
				}
				XmppConnectionManager.getInstance().login(usern, pwd);
			}else{
				// A missing connection object is reported as code 4.
				res=4;
			}
		} catch (Exception xee) {
			xee.printStackTrace();
			// XMPP error code 401 or 403 gives 3. Any other XMPP error, including one without an
			// XMPPError (code stays 0), gives 4, and any other exception gives 5.
			if (xee instanceof XMPPException) {
				XMPPException xe = (XMPPException)xee;
				XMPPError error = xe.getXMPPError();
				int errorCode = 0;
				if (error != null) {
					errorCode = error.getCode();
				}
				if (errorCode == 401) {
					res = 3;
				} else if (errorCode == 403) {
					res = 3;
				}
				else {
					res = 4;
				}
			} else {
				res = 5;
			}
		}
		return res;
	}
	
    /**
     * Defaults to true when the preference has never been written.
     */
    private boolean isNotifyEnable() {
        return mSharedPre.getBoolean("is_send_message", true);
    }
    
    
    /**
     * Builds an explicit intent for this class and passes it to the Context.stopService(Intent)
     * overload, not to this method. That ends the service, and onDestroy then disconnects XMPP.
     */
    public void stopService(){
		Intent chatServer = new Intent(this, IMChatService.class);
	    stopService(chatServer);
    }
}
