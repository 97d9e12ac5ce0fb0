/*
 * Base thread that calls flipView about every 8 ms until hasFinish is true. A static flag, shared
 * by all subclasses, skips start while any run is in progress.
 */
package com.ralsarex.mobile72.js.util;

public abstract class FlipViewThread extends Thread {
	public static boolean thisTimeFinish = true;// 在线程开始必须设置false，结束必须设置true

	@Override
	public synchronized void start() {
		if (thisTimeFinish) {
			super.start();
		}
	}

	@Override
	public void run() {
		thisTimeFinish = false;
		while (!hasFinish()) {
			flipView();
			try {
				sleep(8);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		thisTimeFinish = true;
	}

	public abstract void flipView();

	public abstract boolean hasFinish();
}
