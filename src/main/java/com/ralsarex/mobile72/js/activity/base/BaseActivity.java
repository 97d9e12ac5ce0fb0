/*
 * Base activity for the app's screens. onCreate and onResume both trigger a token refresh when the
 * stored access token has aged past its expiry. onResume and onPause report the session to
 * MobclickAgent analytics, and setActivityType and onDestroy register and unregister the screen
 * with the application under an ActivityType. doError turns a ClientException status into a user
 * message or a token refresh, and getApi returns the shared client held by ChmobileApplication.
 */
package com.ralsarex.mobile72.js.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.app.ActivityType;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.app.Constants;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.umeng.analytics.MobclickAgent;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Mobile72Client;
import com.telnenix.api.school.android.Token;

public class BaseActivity extends FragmentActivity implements Constants {
	
	public static final int RESULT_LOGOUT = 2;
	
    public static int classIndex;
    
    protected ActivityType activityType = null;
    
    /**
     * Path of the start_pic file in the app's private files directory; it stays null until
     * onCreate sets it.
     */
    protected String STA_PIC_FILE_NAME;   
    
    /**
     * Static, so every activity in the process shares one refresh timestamp; it starts at 0, so
     * the first check measures against the whole epoch time.
     */
    public static long getTokenTime = 0;

    public void doError(final ClientException e) {
        // Posted to the UI thread because callers such as FetchUpdateTask call doError from a
        // worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e.getStatusCode() == 401 || e.getStatusCode() == 404) {
                    AlertUtil.showText(BaseActivity.this, R.string.auth_failed);
                } else if (e.getStatusCode() == 100 || e.getStatusCode() == 500) {
                    AlertUtil.showText(BaseActivity.this, R.string.net_failed);
                } else if(e.getStatusCode() == 400){ //oauth过期
                	((ChmobileApplication)getApplication()).dorefreshtoken();
                }else {
                	// Only status 200 passes silently; every other unlisted status shows the
                	// exception's own message.
                	if(e.getStatusCode()!=200){
                		AlertUtil.showText(BaseActivity.this, e.getMessage());
                	}
                }
            }
        });
    }
    
    public BaseActivity() {
    	super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        STA_PIC_FILE_NAME = getFilesDir().toString() + "/start_pic";
        
        refreshToken();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        refreshToken();
        
        MobclickAgent.onResume(this);
    }
    
    /**
     * token刷新
     */
    private void refreshToken(){
    	// With no token there is no refresh; otherwise the milliseconds elapsed since the last
    	// refresh are compared with the token's getExpiresIn value.
    	if(ChmobileApplication.client.getAccessToken()!=null){
        	if((System.currentTimeMillis()-getTokenTime)>ChmobileApplication.client.getAccessToken().getExpiresIn()){
        		// The timestamp is set before the thread starts, so the refreshToken call from
        		// onResume that follows onCreate sees a fresh time and does not start a second
        		// refresh.
        		getTokenTime = System.currentTimeMillis();
        		// This network call runs on a background thread, started from onCreate and onResume.
        		new Thread(new Runnable() {
        			@Override
        			public void run() {
        				try {
        					Token  token = ChmobileApplication.client.refreshOAuth2AccessToken(BaseActivity.this,ChmobileApplication.client.getAccessToken().getRefreshToken());
        					// The new token is written to the token file in the private files
        					// directory; on a ClientException nothing is saved and the failure is
        					// only logged.
        					FileUtil.saveToken(token, getFilesDir()+"/token");
        				} catch (ClientException e) {
        					Log.d("BaseActivity","refreshtoken error");
        					e.printStackTrace();
        				}
        			}
        		}).start();
        	}
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // activityType stays null unless a subclass called setActivityType.
        ChmobileApplication.getApplication().unRegisterActivity(activityType);
        super.onDestroy();
    }

	public Mobile72Client getApi() {
		return ChmobileApplication.client;
	}

    protected final void setActivityType(ActivityType type) {
        activityType = type;
        ChmobileApplication.getApplication().registerActivity(type, this);
    }
}
