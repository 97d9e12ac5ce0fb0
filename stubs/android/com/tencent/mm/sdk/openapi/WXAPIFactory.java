// Stand-in for the WeChat sharing SDK (a device app that can't be had here).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /** Whether the host has WeChat; it has not, unless a test says so. */
    public static boolean installed;
    /** The last request handed to WeChat. */
    public static BaseReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return installed;
            }

            public boolean isWXAppInstalled() {
                return installed;
            }

            public boolean sendReq(BaseReq req) {
                if (installed) {
                    lastReq = req;
                }
                return installed;
            }
        };
    }
}
