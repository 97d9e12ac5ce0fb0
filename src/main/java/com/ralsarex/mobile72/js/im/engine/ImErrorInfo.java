package com.ralsarex.mobile72.js.im.engine;

/**
 * The error ConnectionListener.onStateChanged reports with a state. Unused skeleton.
 */
public class ImErrorInfo {

}
