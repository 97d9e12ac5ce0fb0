package com.telnenix.api.school.android;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class XmppConnectionManager {

    private static final XmppConnectionManager INSTANCE = new XmppConnectionManager();

    public static XmppConnectionManager getInstance() {
        return INSTANCE;
    }

    public void init() {
    }

    public XMPPConnection getConnection() {
        return null;
    }

    public void login(String user, String password) throws XMPPException {
    }

    public void disconnect() {
    }
}
