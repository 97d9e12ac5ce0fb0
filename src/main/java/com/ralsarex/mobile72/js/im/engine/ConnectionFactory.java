/*
 * Lazily created, synchronized singleton that builds an ImConnection from a ConnectionConfig. Only
 * the "WS" protocol name produces a connection; any other name yields null.
 */
package com.ralsarex.mobile72.js.im.engine;

import com.ralsarex.mobile72.js.im.common.WsConnection;
import com.ralsarex.mobile72.js.im.common.WsConnectionConfig;

public class ConnectionFactory {
    private static ConnectionFactory mInstance;

    public synchronized static ConnectionFactory getInstance() {
        if (mInstance == null) {
            mInstance = new ConnectionFactory();
        }
        return mInstance;
    }

    public ImConnection createConnection(ConnectionConfig config) {
        ImConnection connection = null;
        if ("WS".equals(config.getProtocolName())) {
            // When the protocol is WS the config must be a WsConnectionConfig, or this cast throws
            // ClassCastException.
            connection = new WsConnection((WsConnectionConfig) config);
        }
        return connection;
    }
}
