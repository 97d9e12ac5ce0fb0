// Stand-in for the WeChat sharing SDK.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
