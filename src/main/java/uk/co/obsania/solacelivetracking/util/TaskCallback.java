package uk.co.obsania.solacelivetracking.util;

/**
 * A callback interface for defining tasks that can be executed upon successful and failed completion
 */

public interface TaskCallback {

    void onTaskCompleted();

    /**
     * Called when the task fails. No error detail is passed.
     */
    void onTaskFailed();
}
