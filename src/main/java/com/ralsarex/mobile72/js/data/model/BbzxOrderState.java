/*
 * Gson target for an order state reply: a result code, a description and a bbzx_clazz string.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class BbzxOrderState implements Serializable {

    private static final long serialVersionUID = 1L;
    public int result;
    public String desc;
    public String bbzx_clazz;

}
