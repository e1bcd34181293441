/*
 * Base AsyncTask that tracks whether it is running and reports its result, an Exception or null,
 * to one TaskCallback when it ends. onPreExecute sets the running flag, and onPostExecute or
 * onCancelled clears it and drops the callback, so a callback is notified at most once per run.
 */
package com.jalverex.android.task;

import android.os.AsyncTask;
import android.os.Looper;

public abstract class CallbackTask extends AsyncTask<Void, String, Exception> {
  protected CancelledCallback mCancelledCallback;
  protected TaskCallback mCallback = null;
  /**
   * Read through isRunning, possibly off the main thread, so it is volatile.
   */
  private volatile boolean running;

  public boolean isRunning() {
    return running;
  }

  @Override protected void onCancelled(Exception exception) {
    super.onCancelled(exception);
    running = false;
    mCallback = null;
  }

  @Override protected void onPostExecute(Exception exception) {
    super.onPostExecute(exception);
    running = false;
    if (mCallback != null)
      mCallback.onAsyncTaskFinished(this, exception);
    mCallback = null;
  }

  @Override protected void onPreExecute() {
    super.onPreExecute();
    running = true;
  }

  public void setCallback(TaskCallback callback) {
    if (Looper.myLooper() != Looper.getMainLooper())
      throw new IllegalStateException("Require main thread");
    mCallback = callback;
  }

  public void setCancelledCallback(CancelledCallback cancelledCallback) {
    if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Require main thread");
  }
}
