/*
 * Manages at most one CallbackTask at a time and runs it only after a token refresh. startTask
 * records the task and asks the token manager to refresh; tokenRefreshFinished then, on the main
 * thread, either drops the task and opens the login screen on SyncStateException, or attaches this
 * manager as the task's callback and executes it. When the task finishes, onAsyncTaskFinished
 * clears the slot and forwards the result to the optional outer callback. Most accessors require
 * the main thread.
 */
package com.jalverex.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.sync2.SyncStateException;

import uk.co.obsania.solacelivetracking.Launcher;
import uk.co.obsania.solacelivetracking.api.TokenManager;

public class TaskManager implements TaskCallback, TokenManager.TakenManagerCallback {
  private static final String TAG = "TaskManager";
  private final Context context;
  private final Handler handler;
  private final TokenManager tokenManager;
  private CallbackTask task = null;
  private TaskCallback callback = null;

  public TaskManager(Context context) {
    this.context = context;
    this.tokenManager = TokenManager.getInstance(context);
    this.handler = new Handler(Looper.getMainLooper());
  }

  /**
   * Returns false without queueing when a task is already held; the call to hasTask makes this
   * main-thread only.
   */
  public boolean startTask(CallbackTask task) {
    if (hasTask()) {
      Log.w(TAG, "Can not execute task " + task + " because a task is already being managed");
      return false;
    }
    this.task = task;
    tokenManager.addToQueue(this);
    tokenManager.runTokenRefresh();
    return true;
  }

  public CallbackTask getTask() {
    if (Looper.myLooper() != Looper.getMainLooper())
      throw new IllegalStateException("Require main thread");
    return task;
  }

  public boolean hasTask() {
    if (Looper.myLooper() != Looper.getMainLooper())
      throw new IllegalStateException("Require main thread");

    return task != null;
  }

  public boolean isTaskRunning() {
    if (Looper.myLooper() != Looper.getMainLooper())
      throw new IllegalStateException("Require main thread");

    if (!hasTask()) {
      return false;
    }
    return task.isRunning();
  }

  public void setCallback(TaskCallback callback) {
    if (Looper.myLooper() != Looper.getMainLooper())
      throw new IllegalStateException("Require main thread");

    this.callback = callback;
  }

  @Override public void onAsyncTaskFinished(CallbackTask finishedTask, Exception exception) {
    // Clearing the slot before forwarding lets the outer callback start another task right away.
    task = null;
    if (callback != null) {
      callback.onAsyncTaskFinished(finishedTask, exception);
    }
  }

  /**
   * Work is posted to the main-thread handler because task is also used by main-thread-only
   * methods. Any outcome other than SyncStateException, including null or another exception, still
   * executes the task.
   */
  @Override public void tokenRefreshFinished(Exception e) {
    if (e instanceof SyncStateException) {
      handler.post(new Runnable() {
        @Override public void run() {
          task = null;
        }
      });
      Launcher.launchLoginScreen(context, true);
    } else {
      handler.post(new Runnable() {
        @Override public void run() {
          task.setCallback(TaskManager.this);
          task.execute();
        }
      });
    }
  }
}
