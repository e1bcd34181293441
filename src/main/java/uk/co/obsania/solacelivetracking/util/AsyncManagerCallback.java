package uk.co.obsania.solacelivetracking.util;

import android.app.Activity;

public interface AsyncManagerCallback
{	
	/**
	 * Supplies the activity that the progress and cancellation dialogs are shown in.
	 */
	public abstract Activity getActivity();
	
	/** This is called automatically upon the completion of a task, so that the activity
	 * is able to update its view, show messages, etc.
	 * @param task The task that completed.
	 * @param wasCancelled A flag indicating whether the upload/download was cancelled early. */
	public abstract void asyncTaskCompleted(AsyncManager task, boolean wasCancelled);
}
