/*
 * A status update that carries a friend's id, name and status text.
 */
package com.ralsarex.mobile72.js.im.bean;

import com.ralsarex.mobile72.js.data.chatbean.BaseIn;

public class State extends BaseIn {/** serialVersionUID */
    private static final long serialVersionUID = -6622853107018046803L;
    public String status;
    public String friend_id;
    public String friend_name;

    /**
     * Presets the inherited type field to the status constant.
     */
    public State() {
        type = TYPE_STATUS;
    }
}
