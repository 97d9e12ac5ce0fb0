/*
 * An incoming message whose getType always reports MessageIn's error type constant.
 */
package com.ralsarex.mobile72.js.im.bean;

public class Error extends MessageIn {

    @Override
    public String getType(){
        return TYPE_ERROR;
    }
}
