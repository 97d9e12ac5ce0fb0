package com.ralsarex.mobile72.js.im.engine;

/**
 * A connection to an IM server, as ConnectionFactory makes them (WsConnection). Unused skeleton.
 */
public abstract class ImConnection {
    /**
     * No state; a subclass supplies all five methods.
     */
    public abstract int getCapability();
    public abstract ChatSessionManager getChatSessionManager();
    public abstract void loginAsync(LoginInfo loginInfo);
    public abstract void logoutAsync();
    public abstract void suspend();
}
