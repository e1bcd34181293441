/*
 * Listener notified when a CallbackTask finishes, with its exception or null.
 */
package com.jalverex.android.task;

public interface TaskCallback {
  void onAsyncTaskFinished(CallbackTask task, Exception exception);
}
