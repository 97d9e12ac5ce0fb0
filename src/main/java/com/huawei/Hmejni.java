/*
 * Thin Java holder for native calls, whose constructor always calls setJavaObject first.
 */
package com.huawei;

public class Hmejni {

    public Hmejni() {
        setJavaObject();
    }
    public native void setJavaObject();
    public native void setRmtSurface(Object surface);
}
