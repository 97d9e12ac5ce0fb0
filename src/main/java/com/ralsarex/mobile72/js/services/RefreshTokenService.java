/*
 * Bound service that refreshes the shared client's OAuth2 access token on a background thread.
 * Callers bind, get the instance through LocalBinder.getService and call dorefresh; the new token
 * is written to the "token" file in the app's files directory.
 */
package com.ralsarex.mobile72.js.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.app.Constants;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Mobile72Client;
import com.telnenix.api.school.android.Token;

public class RefreshTokenService extends Service implements Constants {
    private static final String TAG = "RefreshTokenService";
    private final IBinder binder = new LocalBinder();
    /**
     * Keeps dorefresh from starting a second thread while one is still running. It is cleared when
     * the thread ends, whether or not the refresh succeeded.
     */
    private boolean running;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
        public RefreshTokenService getService() {
            return RefreshTokenService.this;
        }
    }

    public void dorefresh() {
        LogUtil.d(TAG, "dorefresh");
        if (!running) {
            running = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "dorefresh run");
                    Mobile72Client client = ChmobileApplication.client;
                    // No refresh happens when there is no client, access token or refresh token,
                    // but the flag is still cleared below.
                    if (client != null && client.getAccessToken() != null && client.getAccessToken().getRefreshToken() != null) {
                        try {
                            Token token = ChmobileApplication.client.refreshOAuth2AccessToken(
                                    RefreshTokenService.this, client.getAccessToken().getRefreshToken());
                            // The refreshed token is persisted so it can be read back from the
                            // files directory.
                            FileUtil.saveToken(token, getFilesDir()
                                    + "/token");
                        } catch (ClientException e) {
                            // A ClientException is only logged, and the token file is left as it
                            // was.
                            LogUtil.e(TAG, e.getMessage());
                        }
                    }
                    running = false;
                }
            }).start();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
    }

}
