package uk.co.obsania.solacelivetracking.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;

/**
 * Extends SolaceApiTask to run the tasks in background with progress
 * visible to users
 */
public abstract class AsyncManager extends SolaceApiTask
{
	public String mCancelReason;

	private ProgressDialog mProgressDialog;
	private AsyncManagerCallback mParent;
	private String mProgress;
	/**
	 * Only one task is tracked at a time. It is set in onPreExecute and cleared on completion or
	 * cancellation, and the static methods act on it.
	 */
	private static AsyncManager currentTask;

	public AsyncManager(String authorization, String subPath, String query,
			AsyncManagerCallback parent, String telltale)
	{
		super(authorization, subPath, query);

		this.mParent = parent;
		this.mProgress = telltale;
		this.mCancelReason = null;
	}

	/**
	 * Moves the progress dialog to the new parent. It reuses the latest progress text, and a null
	 * parent just removes the dialog.
	 */
	public void setParent(AsyncManagerCallback parent)
	{
		Activity activity;

		/* If we really switch parents */
		if (this.mParent != parent)
		{
			/* Shuffle things about */
			this.mParent = parent;
			this.dismissProgress();

			/* Restart the progress dialog */
			if (parent != null)
			{
				activity = this.mParent.getActivity();
				this.mProgressDialog = ProgressDialog.show(activity, "Please Wait", this.mProgress, true);
			}
		}
	}

	/**
	 * Update the text being displayed in the progress dialog of the running task
	 * @param progress
	 */
	public static void setProgress(String progress)
	{
		/* Only publish if a task is currently running */
		if (currentTask != null)
			currentTask.publishProgress(progress);
	}

	/**
	 * Returns true only when a tracked task was asked to cancel. The stored reason sends
	 * onPostExecute to onCancelled.
	 */
	public static boolean kill(String reason)
	{
		boolean retVal;

		/*Is there a running upload/download task? */
		if (currentTask != null)
		{
			currentTask.mCancelReason = reason;
			currentTask.cancel(true);

			/* We found a task to cancel */
			retVal = true;

		}
		else
		{
			/* kill() returns true only if it managed to signal a task to die, and
			 * there was no task running */
			retVal = false;
		}

		return retVal;
	}

	@Override
	protected void onPreExecute()
	{
		Activity activity;

		/* Get the activity to show the progress dialog in */
		activity = this.mParent.getActivity();
		
		/* Start the progress dialog */
		if (this.mProgress != null)
			this.mProgressDialog = ProgressDialog.show(activity, "Please wait", this.mProgress, true);

		currentTask = this;

		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Exception ex)
	{
		// A task that has a cancel reason is reported as cancelled even if it ran to completion.
		if (this.mCancelReason == null)
		{
			currentTask = null;

			this.dismissProgress();
			
			super.onPostExecute(ex);
			if (this.mParent != null)
				this.mParent.asyncTaskCompleted(this, false);
		}
		else
			this.onCancelled();
	}

	@Override
	protected void onProgressUpdate(String... values)
	{
		String text;

		text = values[0];
		// Kept so that a dialog reopened by setParent shows the latest text.
		this.mProgress = text;
		
		if (this.mProgressDialog != null)
			this.mProgressDialog.setMessage(text);
		
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();

		currentTask = null;

		this.dismissProgress();
		
		if (this.mParent != null)
		{
			Activity activity;
			
			/* Get the intended app level context for the alert dialog */
			activity = this.mParent.getActivity();
			
			new AlertDialog.Builder(activity)
					.setTitle("DSFramework")
					.setMessage("cancelled")
					.setNeutralButton("OK", null)
					.show();

			this.mParent.asyncTaskCompleted(this, true);
		}
	}

	/** 
	 * Helper method that safely disposes of any mProgressDialog that has been opened, used
	 * in several places in this class.
	 */
	private void dismissProgress()
	{
		// dismiss can throw IllegalArgumentException when the dialog's window has already been
		// detached. The error is ignored and the reference is still cleared.
		if (this.mProgressDialog != null)
		{
			try
			{
				this.mProgressDialog.dismiss();
			}
			catch (IllegalArgumentException exception) {/* DO NOTHING */}

			this.mProgressDialog = null;
		}
	}
}
