/*
 * Base for incoming messages. Subclasses identify themselves by returning a type string from
 * getType, as Error does with the error constant.
 */
package com.ralsarex.mobile72.js.im.bean;

//下行消息
public abstract class MessageIn implements MessageBase {

    public static final String TYPE_FRIENDS = "friends";
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_STATUS = "status";
    public static final String TYPE_ERROR = "error";

    public static final String TYPE_CREATE_GROUP = "create_group";
    public static final String TYPE_QUIT_GROUP = "quit_group";

    /**
     * Callers can compare the result against the type constants above.
     */
    public abstract String getType();

}
