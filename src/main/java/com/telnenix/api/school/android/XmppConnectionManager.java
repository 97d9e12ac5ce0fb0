package com.telnenix.api.school.android;

import com.telnenix.school.social.Constant;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * The one XMPP connection of the app (Smack), to Constant.XMPP_HOST:XMPP_PORT with the domain
 * XMPP_SEIVICE_NAME. The connection is made on first use; disconnect drops it, so the next login
 * starts on a fresh one (and its listeners) rather than adding to the old one.
 */
public class XmppConnectionManager {

    private static final XmppConnectionManager INSTANCE = new XmppConnectionManager();

    private ConnectionConfiguration config;
    private XMPPConnection connection;

    public static XmppConnectionManager getInstance() {
        return INSTANCE;
    }

    /** Settings only: no network, as it runs on the main thread. */
    public void init() {
        config = new ConnectionConfiguration(Constant.XMPP_HOST, Constant.XMPP_PORT,
                Constant.XMPP_SEIVICE_NAME);
    }

    public synchronized XMPPConnection getConnection() {
        if (connection == null) {
            // getConnection may run before init, so the settings are built here when missing.
            if (config == null) {
                init();
            }
            connection = new XMPPConnection(config);
        }
        return connection;
    }

    public void login(String user, String password) throws XMPPException {
        XMPPConnection conn = getConnection();
        // A connection that is still open is reused, and connect runs only when it is not.
        if (!conn.isConnected()) {
            conn.connect();
        }
        conn.login(user, password);
    }

    public synchronized void disconnect() {
        if (connection != null) {
            connection.disconnect();
            // Clearing the field makes the next getConnection build a new connection.
            connection = null;
        }
    }
}
