/*
 * Chat session type holding a single private Address field.
 */
package com.ralsarex.mobile72.js.im.engine;

public class ChatSession {
    private Address mAddress;
}
