/*
 * Thread holding a context, alias and tag results, and a finished flag that hasFinished reads; run
 * only calls Thread's own run.
 */
package com.ralsarex.mobile72.js.thread;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.SetAliasRet;
import com.ralsarex.mobile72.js.data.model.SetTagRet;

public class PushSettingThread extends Thread{

	private Context context;
	
	/**
	 * 是否设置完成*/
	private boolean finished;
	
	public PushSettingThread (Context context){
		this.context=context;
	}
	
	@Override
	public void run() {
		super.run();
	}
	
	private SetAliasRet aliasRet;
	private SetTagRet tagsRet;
	
	
	public boolean hasFinished(){
		return finished;
	}
	
}
