/*
 * An API task that shows an indeterminate progress dialog while it runs and reports completion to
 * a TaskCallback. onPreExecute opens the dialog and records the task in a static field, and
 * onProgressUpdate replaces the dialog's message. onPostExecute or onCancelled clears that field,
 * closes the dialog and calls the callback with the cancelled flag. Setting cancelReason before
 * the task completes sends a normal finish down the cancelled path.
 */
package app.geofence;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;

public abstract class DialogTask extends SolaceApiTask {

    private static DialogTask currentTask = null;

    private ProgressDialog progressDialog;
    private TaskCallback callback;
    private String message;
    /**
     * When this is non-null at completion, onPostExecute runs the cancellation path instead of
     * reporting success.
     */
    public String cancelReason;

    public DialogTask(String apiKey, String apiEndpoint, String data, TaskCallback callback, String message) {
        super(apiKey, apiEndpoint, data);
        this.callback = callback;
        this.message = message;

        this.cancelReason = null;
        currentTask = null;
    }

    private void dismissProgress() {
        Dialog dialog = progressDialog;
        if(dialog != null) {
            try {
                // The reference is cleared whether or not dismiss throws, so a second call does
                // nothing.
                dialog.dismiss();
            } catch(IllegalArgumentException e) {
                // The dialog's window may already be detached
            }
        }
        progressDialog = null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first value is used, and at least one must be passed. It is kept so that later
        // dialog updates show it.
        message = values[0];

        if(progressDialog != null) {
            progressDialog.setMessage(message);
        }

        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        currentTask = null;
        dismissProgress();

        if(callback != null) {
            Activity activity = callback.getActivity();
            // Shows a fixed alert before reporting cancelled=true to the callback.
            new AlertDialog.Builder(activity)
                    .setTitle("DSFramework")
                    .setMessage("cancelled")
                    .setNeutralButton("OK", null)
                    .show();
            callback.onTaskFinished(this, true);
        }
    }

    @Override
    protected void onPostExecute(Exception e) {
        super.onPostExecute(e);

        if(cancelReason == null) {
            currentTask = null;
            dismissProgress();

            if(callback != null) {
                callback.onTaskFinished(this, false);
            }
        } else {
            onCancelled();
        }
    }

    @Override
    protected void onPreExecute() {
        // Requires a non-null callback that can supply an activity. With a null message no
        // progress dialog is shown, and dismissProgress then has nothing to close.
        Activity activity = callback.getActivity();

        if(message != null) {
            progressDialog = ProgressDialog.show(activity, "Please wait", message, true);
        }

        currentTask = this;

        super.onPreExecute();
    }
}
