/*
 * Base of the Get*Ret responses: the server's code and desc, plus static helpers that test the
 * code and show desc, or a network error, through AlertUtil.
 */
package com.ralsarex.mobile72.js.data.model;

import android.content.Context;

import com.ralsarex.mobile72.gxchild.R;
import com.ralsarex.mobile72.js.util.AlertUtil;

import java.io.Serializable;

public class Result2 implements Serializable {

	/**
	 * These defaults apply when the JSON omits the keys: code 1 and a fixed error text.
	 */
	public int code = 1;
	public String desc = "未知错误";
	
	/**
	 * 默认code＝＝0为真
	 */
	public static boolean checkResult(Context context, Result2 result2){
		// A null result2 means no response arrived, so the net_failed string is shown and false is
		// returned. A non-zero code shows desc and also returns false.
		if(result2 != null){
			if(result2.code == 0){
				return true;
			} else {
				AlertUtil.showText(context, result2.desc);
			}
		} else {
			AlertUtil.showText(context, R.string.net_failed);
		}
		return false;
	}
	
	/**
	 * Same check with a selectable success code: codeint true expects 1, and false expects 0.
	 * Because code defaults to 1, a reply without a code key passes when codeint is true.
	 */
	public static boolean checkResult(Context context, Result2 result2, boolean codeint){
		if(result2 != null){
			if(result2.code == (codeint?1:0)){
				return true;
			} else {
				AlertUtil.showText(context, result2.desc);
			}
		} else {
			AlertUtil.showText(context, R.string.net_failed);
		}
		return false;
	}
}
