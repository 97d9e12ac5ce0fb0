/*
 * An empty class that declares no members and extends no base.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

public class SmsTemplateDaoImpl {
}
