package com.ralsarex.mobile72.js.im.engine;

/**
 * What ImConnection.loginAsync logs in with. Unused skeleton.
 */
public class LoginInfo {

}
