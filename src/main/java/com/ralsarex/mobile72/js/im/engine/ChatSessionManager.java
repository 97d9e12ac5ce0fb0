/*
 * Declares a chat-session manager class that has no members.
 */
package com.ralsarex.mobile72.js.im.engine;

public class ChatSessionManager {

}
