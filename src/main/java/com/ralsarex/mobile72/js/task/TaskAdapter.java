/*
 * All three callbacks are empty, so a bare TaskAdapter set as listener behaves like no listener.
 */
package com.ralsarex.mobile72.js.task;

/**
 * 适配器：使{@link TaskListener}的实现不必全部实现三个方法
 * 
 */
public class TaskAdapter<T> implements TaskListener<T> {

	@Override
	public void onPreExecute(GeneraTask<T> task) {

	}

	@Override
	public void onPostExecute(GeneraTask<T> task, T result) {

	}

	@Override
	public void onCancelled(GeneraTask<T> task) {

	}

}
