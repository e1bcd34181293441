/*
 * Listener receiving an AbstractAsyncTask and an Exception when that task is cancelled.
 */
package com.jalverex.android.task;

public interface AsyncTaskCancelledCallback {

	void onAsyncTaskCancelled(AbstractAsyncTask task, Exception exception);

}
