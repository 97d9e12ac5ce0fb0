/*
 * Abstract connection settings; ConnectionFactory picks an implementation by getProtocolName.
 */
package com.ralsarex.mobile72.js.im.engine;

public abstract class ConnectionConfig {
    public abstract String getProtocolName();
}
