/*
 * Callbacks GeneraTask calls on start, on finish with its result, and on cancel.
 */
package com.ralsarex.mobile72.js.task;

public interface TaskListener<T> {

	public void onPreExecute(GeneraTask<T> task);
	
	public void onPostExecute(GeneraTask<T> task, T result);
	
	public void onCancelled(GeneraTask<T> task);
	
}
