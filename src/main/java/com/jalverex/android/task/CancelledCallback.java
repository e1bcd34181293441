/*
 * Empty marker interface accepted by CallbackTask.setCancelledCallback.
 */
package com.jalverex.android.task;

public interface CancelledCallback {
}
