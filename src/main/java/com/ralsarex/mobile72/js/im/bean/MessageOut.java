/*
 * Base for outgoing messages, each naming its request kind through getAction.
 */
package com.ralsarex.mobile72.js.im.bean;

//上行消息
public abstract class MessageOut implements MessageBase {

    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_SEND = "send";
    /**
     * The group actions use the same strings as MessageIn's group types.
     */
    public static final String ACTION_CREATE_GROUP = "create_group";
    public static final String ACTION_QUIT_GROUP = "quit_group";

    protected String action;

    public abstract String getAction();

}
