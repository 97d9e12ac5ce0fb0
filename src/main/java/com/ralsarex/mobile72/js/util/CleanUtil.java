/*
 * Cancels an AsyncTask with interruption unless it is null or finished, returning false in those
 * cases or when cancel fails.
 */
package com.ralsarex.mobile72.js.util;

import android.os.AsyncTask;

public class CleanUtil {

	/**
	 * 取消AsyncTask
	 */
	public static boolean cancelTask(AsyncTask<?, ?, ?> task) {
		if (!isAsynctaskFinished(task)) {
			return task.cancel(true);
		}
		return false;

	}

	public static boolean isAsynctaskFinished(AsyncTask<?, ?, ?> task) {
		return task == null || AsyncTask.Status.FINISHED == task.getStatus();
	}
}
