/*
 * Storage usage reply: total and used sizes as strings, and the used share as a float.
 */
package com.ralsarex.mobile72.js.data.model;

import java.io.Serializable;

public class CaiyunUseSize implements Serializable {
    private static final long serialVersionUID = 1L;
    public String total_size;
    public String used_size;
    public float percent;

}
