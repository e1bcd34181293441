package uk.co.obsania.solacelivetracking.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

/**
 * A simple implementation of an AsyncTask that will display an indeterminate
 * progress bar that is used to do background tasks on a separate thread.
 */
public abstract class BackgroundTask<X, Y> extends AsyncTask<X, Integer, Y> {
    /**
     * Upper bound of the progress scale; onProgressUpdate rejects values above it, so callers
     * publish percentages from 0 to 100.
     */
    private static final int MAX = 100;

    /** the calling activity for displaying a dialog */
    protected Context context = null;
    /** a progress dialog that we can show while we are running the task */
    protected ProgressDialog dialog = null;
    /** used to keep the CPU running */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * if set to TRUE the task will use {@link PowerManager.WakeLock} to enforce
     * CPU stays running for the duration of the task
     */
    private boolean enforceWakeLock = false;

    /** if set to TRUE, a dialog will be dismissed on task complete */
    private boolean dismissDialog = false;

    //-----LISTENERS---------------------------//

    /** the reason that when cancelTask(String) was called */
    protected String cancelReason = null;

    /** used to pass back events to a caller when the task is complete or if cancelled */
    protected BackgroundTaskCallback callback = null;

    /**
     * Set true at the end of onPreExecute and false in endTask; setEnforceWakeLock reads it to
     * refuse changes once the task has started.
     */
    private boolean taskRunning = false;

    /**
     * Create the background task without a context or a progress dialog
     */
    public BackgroundTask() {
    }

    /**
     * Create the background task with only context and a progress dialog
     *
     * @param context the running activity
     * @param dialog  message or other features to show on the progress dialog
     */
    public BackgroundTask(Context context, ProgressDialog dialog) {
        // The dialog must not be null because it is configured directly. dismissDialog stays
        // false, so the caller owns this dialog and must dismiss it.
        this(context);
        this.dialog = dialog;

        dialog.setIndeterminate(true);
        dialog.setMax(MAX);
        dialog.setCancelable(true);

        // add dialog listener if cancelled
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Back press or outside touch cancels the task with this reason, which onCancelled
                // then passes to the callback.
                cancelTask("Task was cancelled");
            }

        });
    }

    /**
     * Create the background task with only context to run a default progress
     * dialog use the overloaded
     * {@linkplain #BackgroundTask(Context, String, String)}
     *
     * @param context the running activity
     */
    public BackgroundTask(Context context) {
        super();
        this.context = context;
    }

    /**
     * Create the background task with only a title and a message to assign to a default progress dialog
     *
     * @param context the running activity
     * @param title   of the dialog
     * @param message on the dialog
     */
    public BackgroundTask(Context context, String title, String message) {
        this(context);
        dialog = new ProgressDialog(context);

        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setMax(MAX);
        dialog.setCancelable(true);

        // add dialog listener if cancelled
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelTask("Task was cancelled");
            }

        });

        // Only a dialog built by this class is dismissed automatically in endTask.
        dismissDialog = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (dialog != null) {
            dialog.show();
        }

        // The lock is taken only if enabled before execute(). setEnforceWakeLock has already
        // ensured that context is set.
        if (enforceWakeLock) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
        }

        taskRunning = true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (dialog != null) {

            // check that an integer was passed
            if (values.length == 0) {
                // Checked only when a dialog exists; without a dialog, progress values are ignored
                // entirely.
                throw new IllegalArgumentException("Must pass an argument to publishProgress");
            }

            int progress = values[0];

            // Only the upper bound is checked, so a negative value passes through to setProgress.
            if (progress > MAX) {
                throw new IllegalArgumentException("Progress value must be between 0-100");
            }

            // set to determinate if it is not already
            if (dialog.isIndeterminate()) {
                // The first published value switches the dialog from a spinner to a bar, and it
                // stays determinate afterwards.
                dialog.setIndeterminate(false);
            }

            // set the progress
            dialog.setProgress(values[0]);

        }
    }

    /**
     * Cancel the async task and pass a reason why it was cancelled
     * the reason can be retrieved in the methods that override
     * onPostExecute and onCancelled
     *
     * @param reason the reason for cancelling
     */
    public void cancelTask(String reason) {
        // The reason is stored before cancel(true) so that onCancelled can hand it to the
        // callback. cancel(true) also interrupts the worker thread.
        this.cancelReason = reason;
        cancel(true);
    }

    @Override
    protected void onPostExecute(Y result) {
        super.onPostExecute(result);
        // endTask runs first, so when the callback fires the wake lock is released and
        // isTaskRunning() is false.
        endTask();

        if (callback != null) {
            callback.onTaskCompleted();
        }
    }

    @Override
    protected void onCancelled(Y result) {
        super.onCancelled(result);
        // AsyncTask calls only one of onPostExecute and onCancelled, so endTask runs once per
        // execution.
        endTask();

        if (callback != null) {
            callback.onTaskCancelled(cancelReason);
        }
    }

    /**
     * Override onPostExecute and onCancelled if you wish to add
     * extra functionality to this AsyncTask. Make sure to call
     * super.onPostExecute() and super.onCancelled() first before
     * doing any UI or other tasks on the aftermath of this task
     */
    protected void endTask() {
        if (wakeLock != null) {
            wakeLock.release();
        }

        if (dialog != null && dismissDialog) {
            dialog.dismiss();
        }

        taskRunning = false;
    }

    public boolean isTaskRunning() {
        return taskRunning;
    }

    /**
     * If set to TRUE the task will use {@link PowerManager.WakeLock} to enforce
     * CPU stays running for the duration of the task
     */
    public void setEnforceWakeLock(boolean enforceWakeLock) {
        // Checked even when passing false, so a task built with the no-argument constructor cannot
        // call this at all.
        if (context == null) {
            throw new IllegalStateException(
                    "To use a wake lock you must pass a context to the constructor");
        }

        // Once the task is running the change is ignored, because the lock is only acquired in
        // onPreExecute.
        if (isTaskRunning()) {
            Log.w(getClass().getSimpleName(), "Must enforce wake lock before starting the task");
            return;
        }

        this.enforceWakeLock = enforceWakeLock;
    }

    /**
     * Set a callback to call when the task completes or is cancelled
     *
     * @param callback to assign
     */
    public void setCallback(BackgroundTaskCallback callback) {
        this.callback = callback;
    }

    /**
     * Interface used to interact with {@link BackgroundTask}
     */
    public interface BackgroundTaskCallback {

        void onTaskCompleted();

        void onTaskCancelled(String reason);
    }
}
