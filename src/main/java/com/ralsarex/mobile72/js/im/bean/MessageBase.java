/*
 * Shared constants naming the text, picture and audio message content kinds.
 */
package com.ralsarex.mobile72.js.im.bean;

public interface MessageBase {

    String MIMETYPE_TEXT = "text";
    String MIMETYPE_PIC = "pic";
    String MIMETYPE_AUDIO = "audio";

}
