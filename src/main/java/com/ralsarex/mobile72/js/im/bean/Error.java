package com.ralsarex.mobile72.js.im.bean;

/**
 * getType returns null here rather than TYPE_ERROR, so a caller that switches on the type string
 * needs a null check.
 */
public class Error extends MessageIn {

    @Override
    public String getType(){
        return null;
    }
}
