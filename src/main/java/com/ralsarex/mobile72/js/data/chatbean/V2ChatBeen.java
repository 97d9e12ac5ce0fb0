/*
 * Serializable class with no fields beyond its serialVersionUID.
 */
package com.ralsarex.mobile72.js.data.chatbean;

import java.io.Serializable;

public class V2ChatBeen implements Serializable
{
	private static final long serialVersionUID = 1L;
}
