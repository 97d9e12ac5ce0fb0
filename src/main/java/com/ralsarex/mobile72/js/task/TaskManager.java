/*
 * Fans a cancel signal out to registered GeneraTask observers; setChanged must precede
 * notifyObservers, or no observer is told.
 */
package com.ralsarex.mobile72.js.task;

import java.util.Observable;

public class TaskManager extends Observable {
	
	public static final int CANCLE_ALL = 0;
	
	public TaskManager() {
	}
	
	public void cancleAll() {
		setChanged();
		notifyObservers(CANCLE_ALL);
		
	}
	
	public void addTask(GeneraTask task) {
		addObserver(task);
	}
	
}
