/*
 * Callback receiving a connection's new int state and any ImErrorInfo error.
 */
package com.ralsarex.mobile72.js.im.engine;

public interface ConnectionListener {
    void onStateChanged(int state, ImErrorInfo error);
}
