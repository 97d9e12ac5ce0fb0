/*
 * Declares a class with no fields, constructors or methods.
 */
package com.ralsarex.mobile72.js.activity.adapter;

public class PullDownAddMoreAdpter {

}
