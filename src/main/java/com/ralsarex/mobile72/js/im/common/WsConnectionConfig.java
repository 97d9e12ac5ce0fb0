/*
 * A connection config whose protocol name is always the fixed string WS.
 */
package com.ralsarex.mobile72.js.im.common;

import com.ralsarex.mobile72.js.im.engine.ConnectionConfig;

public class WsConnectionConfig extends ConnectionConfig {

    @Override
    public String getProtocolName() {
        return "WS";
    }

}
