/*
 * Wraps AsyncTask so that finishing or cancelling is reported to a callback on the main thread,
 * after which both callbacks are dropped. onPreExecute sets the running flag and onPostExecute or
 * onCancelled clears it, so isRunning shows whether the task has started but not yet ended.
 */
package com.jalverex.android.task;

import android.os.AsyncTask;
import android.os.Looper;

/**
 * An abstract AsyncTask that reports to callbacks when:
 * <ul>
 * <li>The task finishes</li>
 * <li>The task is cancelled</li>
 * </ul>
 * Callbacks must be set on the main thread and are cleared once the task ends.
 */
public abstract class AbstractAsyncTask extends AsyncTask<Void, String, Exception> {

    protected AsyncTaskCallback mCallback = null;
    protected AsyncTaskCancelledCallback mCancelledCallback = null;

    /**
     * Volatile so that isRunning called from another thread sees changes made on the main thread.
     */
    private volatile boolean running;

    public void setCallback(AsyncTaskCallback callback) {
        // Comparing loopers rejects calls from other threads, so the callback fields are written
        // only on the main thread, where they are later read.
        if(Looper.myLooper() != Looper.getMainLooper()){
            throw new IllegalStateException("Require main thread");
        }
        mCallback = callback;
    }

    public void setCancelledCallback(AsyncTaskCancelledCallback cancelledCallback) {
        if(Looper.myLooper() != Looper.getMainLooper()){
            throw new IllegalStateException("Require main thread");
        }
        mCancelledCallback = cancelledCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        running = true;
    }

    @Override
    protected void onPostExecute(Exception exception) {
        super.onPostExecute(exception);
        running = false;
        if (mCallback != null) {
            mCallback.onAsyncTaskFinished(this, exception);
        }
        // Clearing both references means each task notifies at most once and no longer holds its
        // listeners.
        mCallback = null;
        mCancelledCallback = null;
    }

    @Override
    protected void onCancelled(Exception callbackMessage) {
        super.onCancelled(callbackMessage);
        running = false;
        // Only the cancelled callback runs on this path; mCallback is not told about a cancelled
        // task.
        if (mCancelledCallback != null) {
            mCancelledCallback.onAsyncTaskCancelled(this, callbackMessage);
        }
        mCallback = null;
        mCancelledCallback = null;
    }

    public boolean isRunning() {
        return running;
    }
}
