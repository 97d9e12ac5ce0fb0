/*
 * Holds one feed entry with its author, text, comments, praises, attachments and link. getAppId
 * turns the entry's feed type into an app id.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;
import java.util.List;

public class Dynamic implements Serializable {

    private static final long serialVersionUID = -7887821344334833270L;

    /**
     * Indexed by feed_type minus one: type 1 gives 1010, type 2 gives 9002, type 3 gives 0 and
     * type 4 gives 1020.
     */
    private static final int[] appIds = {1010, 9002, 0, 1020};

    public static final int TYPE_DIARY = 1;
    public static final int TYPE_SHUOSHUO = 2;
    public static final int TYPE_LEAVE_MESSAGE = 3;
    public static final int TYPE_PHOTO = 4;
    public static final int TYPE_CLAZZ_MESSAGE = 5;

    public long post_id;

    public String description;

    public User user;

    public String message;

    public String update_time;

    public String prefix;

    // 此动态包含多少个留言
    public CommentWrapper comments = new CommentWrapper();

    public List<DynamicPraise> praises;

    public boolean isPraisedByMe;

    public List<Attachment> attachment;

    public String title;

    public String href;

    public long recordid;

    /**
     * 动态的应用 ID
     */
    public int appid;

    /**
     * 1:日志 2:说说 4:相册 5:班级留言
     */
    public int feed_type;

    //动态秀相关参数
    public int commentState;

    /**
     * 源 ID 即相当于留言的 who_id, 可能是日志 id, 相册 id 等等
     */
    public long source_id;

    // feed_type is 1-based, appIds is indexed from 0
    public int getAppId() {
        // Types above the table's size of four fall back to the appid field from the reply. For
        // example, feed_type 4 returns 1020, while 5 (class message) returns appid.
        if (feed_type > appIds.length) {
            return appid;
        }
        return appIds[feed_type - 1];
    }


}
