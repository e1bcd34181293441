/*
 * Contract for being told an async task was cancelled, receiving its result.
 */
package uk.co.obsania.solacelivetracking.task;

public interface AsyncTaskCancelledCallback<T> {

    void onAsyncTaskCancelled(T result);
}
