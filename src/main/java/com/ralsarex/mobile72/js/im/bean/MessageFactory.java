/*
 * Declares an empty class with no fields or methods.
 */
package com.ralsarex.mobile72.js.im.bean;

public class MessageFactory {
}
