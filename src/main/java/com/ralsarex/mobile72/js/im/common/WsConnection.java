/*
 * A WebSocket ImConnection that keeps the WsConnectionConfig it was built with and exposes it to
 * its package through getConfig. It reports zero capability and supplies no chat session manager,
 * and its login, logout and suspend calls return without doing anything.
 */
package com.ralsarex.mobile72.js.im.common;

import com.ralsarex.mobile72.js.im.engine.ChatSessionManager;
import com.ralsarex.mobile72.js.im.engine.ImConnection;
import com.ralsarex.mobile72.js.im.engine.LoginInfo;

import org.java_websocket.client.WebSocketClient;

public class WsConnection extends ImConnection {

    private WsConnectionConfig config;
    private WebSocketClient mSocketClient;

    public WsConnection(WsConnectionConfig config) {
        this.config = config;
    }

    WsConnectionConfig getConfig() {
        return config;
    }

    @Override
    public int getCapability() {
        return 0;
    }

    @Override
    public ChatSessionManager getChatSessionManager() {
        // Callers must check for this null before using a session manager.
        return null;
    }

    @Override
    public void loginAsync(LoginInfo loginInfo) {

    }

    @Override
    public void logoutAsync() {

    }

    @Override
    public void suspend() {

    }

}
