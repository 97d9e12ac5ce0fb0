/*
 * Runs a fixed sequence of overridable hooks from a final onCreate, so subclasses fill in the
 * steps instead of overriding onCreate, and dismisses the shared progress dialog in onStop.
 */
package com.ralsarex.mobile72.js.activity.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class BaseActivity2 extends BaseActivity implements  View.OnClickListener{
	
	protected Context context;
	
	protected ProgressDialog mProgressDialog;
	
    public BaseActivity2() {
    	super();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Gives hooks and inner classes a Context that points at this activity.
        context = this;
        
        getIntentParams();
        
        initParmas();
        
        setMainView();
        
        // The dialog exists only from this point on, so getIntentParams, initParmas and
        // setMainView must not use mProgressDialog.
        mProgressDialog = new ProgressDialog(BaseActivity2.this);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        initView();
        
        setView();
        
        getData();
        
        refreshView();
    }
    
    protected void getIntentParams(){
    	
    }
    
    protected void initParmas(){
    	
    }
    
    protected void setMainView(){
    	
    }
    
    protected void initView(){
    	
    }
    
    protected void setView(){
    	
    }
    
    protected void getData(){
    	
    }
    
    protected void refreshView(){
    	
    }
    
    @Override
    protected void onStop() {
    	// Dismissing on stop keeps a dialog that a subclass left open from staying on screen.
    	if(mProgressDialog!=null){
    		mProgressDialog.dismiss();
    	}
    	super.onStop();
    }

	public void onClick(View v) {
		
	}
    
    
    
}
