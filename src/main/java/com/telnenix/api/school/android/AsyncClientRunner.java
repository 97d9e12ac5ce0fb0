/*
 * Runs client work off the calling thread: each request call starts a fresh Thread that runs
 * either a Mobile72Client request or a caller-supplied Executor, then reports through a
 * RequestListener.
 */
package com.telnenix.api.school.android;

import android.content.Context;

import java.io.IOException;

public class AsyncClientRunner {

	public static interface RequestListener {
		public void onComplete(Object response);

		public void onIOException(IOException e);

		public void onError(ClientException e);

	}

	public static interface Executor {
		/**
		 * Runs on the background thread; its return value is handed to onComplete as is.
		 */
		public Object execut(Context context) throws ClientException;
	}

	private Mobile72Client mClient;

	public AsyncClientRunner(Mobile72Client client) {
		this.mClient = client;
	}

	public Mobile72Client getClient(){
		return mClient;
	}
	
	public void request(final Context context, final String url,
			final ClientParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					String resp = mClient.request(context, url, params,
							httpMethod);
					// Listener callbacks run on this worker thread, not the caller's; a
					// ClientException goes to onError, while other exceptions escape and end the
					// thread.
					listener.onComplete(resp);
				} catch (ClientException e) {
					listener.onError(e);
				}
			}
		}.start();
	}

	public void request(final Context context, final RequestListener listener,
			final Executor executor) {
		new Thread() {
			@Override
			public void run() {
				try {
					Object resp = executor.execut(context);
					listener.onComplete(resp);
				} catch (ClientException e) {
					listener.onError(e);
				}
			}
		}.start();
	}
}
