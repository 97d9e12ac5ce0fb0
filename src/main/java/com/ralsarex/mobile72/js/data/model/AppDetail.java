/*
 * Persists the details of an app opened from the client to the "app_detail" table through
 * ahibernate annotations. It stores the app's icon resource, key and secret, package and launch
 * action, server-side id and download address.
 */
package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "app_detail")
public class AppDetail extends Base implements Serializable {
    @Column(name = "ico_res_id", type = "INTEGER")
    public int icoResId;        //应用图标资源

    @Column(name = "app_key", length = 40)
    public String appKey;

    @Column(name = "content", length = 500)
    public String content;

    /**
     * Every new instance starts with the value "token" until another value is assigned.
     */
    @Column(name = "params_name", length = 20)
    public String paramsName = "token";

    @Column(name = "app_name", length = 20)
    public String appName;      //应用名称

    @Column(name = "type", type = "INTEGER")
    public int type;

    @Column(name = "terminal_type", type = "INTEGER")
    public int terminalType;

    @Column(name = "action", length = 40)
    public String action;      //应用完成下载后自启类名

    @Column(name = "package_name", length = 40)
    public String packageName;

    @Column(name = "app_secret", length = 40)
    public String appSecret;

    @Column(name = "ico_url", length = 20)
    public String icoUrl;

    /**
     * Kept apart from any local row identity; it holds the id that the server assigned to the app,
     * stored as a LONG column.
     */
    @Column(name = "out_app_id", type = "LONG")
    public long outAppId; //服务端获取到的应用 id

    @Column(name = "download_url", length = 80)
    public String downloadUrl;
}
