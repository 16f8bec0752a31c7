/*
 * Moves a Request off the main thread. doInBackground only calls the request's synchronous
 * execute, and with no onPostExecute defined, the returned Response is not used here.
 */
package com.taobao.top.android.api;

import android.os.AsyncTask;

/**
 * Runs a request on the thread pool; its callback runs where execute runs it.
 */
public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {

	private Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	@Override
	protected Response doInBackground(Void... params) {
		return request.execute();
	}

	public void executeOnSettingsExecutor() {
		// THREAD_POOL_EXECUTOR lets several requests run at once, unlike AsyncTask's default
		// serial executor.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
