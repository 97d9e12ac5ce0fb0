/*
 * Runs subclass work from _doInBackground off the main thread and reports start, finish and cancel
 * to an optional TaskListener; as an Observer added through TaskManager, it cancels itself on a
 * broadcast of zero.
 */
package com.ralsarex.mobile72.js.task;

import android.os.AsyncTask;

import com.telnenix.api.school.android.ClientException;

import java.util.Observable;
import java.util.Observer;

public abstract class GeneraTask<T> extends AsyncTask<Object, Object, T>
		implements Observer {

	private TaskListener<T> mListener;
	public T result;

	public void setTaskListener(TaskListener<T> l) {
		mListener = l;
	}

	@Override
	protected T doInBackground(Object... params) {
		try {
			// A ClientException is printed and swallowed, so result keeps its earlier value (null
			// on a fresh task) and is still delivered.
			result = _doInBackground(params);
		} catch (ClientException e) {
			e.printStackTrace();
		}
		return result;
	}

	public abstract T _doInBackground(Object... params)
			throws ClientException;

	@Override
	public void update(Observable observable, Object data) {
		Integer i = (Integer) data;
		// Data must be an Integer; zero matches TaskManager.CANCLE_ALL, and tasks not running are
		// left alone.
		if (i.intValue() == 0) {
			if (getStatus() == Status.RUNNING) {
				cancel(true);
			}
		}
	}

	protected void onError(ClientException e) {

	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onPostExecute(T result) {
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}

}
