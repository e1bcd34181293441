/*
 * Listener that AsyncTaskManager implements and relays to when a managed task finishes.
 */
package com.jalverex.android.task;

public interface AsyncTaskCallback {

	void onAsyncTaskFinished(AbstractAsyncTask task, Exception exception);

}
