/*
 * Abstract base for tasks with no parameters, progress or result, leaving doInBackground to
 * subclasses.
 */
package com.ralsarex.mobile72.js.task;

import android.os.AsyncTask;

import java.util.List;

public abstract class GetListTask<T> extends AsyncTask<Void, Void, Void> {

	private List<T> datas;
	private int type = 0;

	public GetListTask(List<T> datas, int type) {
	}

	@Override
	protected abstract Void doInBackground(Void... params);

}
