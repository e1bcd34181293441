/*
 * Runs one AbstractAsyncTask at a time: execute stores the task, registers itself as its callback
 * and starts it, and onAsyncTaskFinished empties the slot and forwards the result to an optional
 * outer callback. The fields are unsynchronized, so the accessors require the main thread.
 */
package com.jalverex.android.task;

import android.os.Looper;
import android.util.Log;

public class AsyncTaskManager implements AsyncTaskCallback{
	
	private static final String TAG = "AsyncTaskManager";

	private AbstractAsyncTask mTask = null;
	private AsyncTaskCallback mCallback = null;
	
	/**
	 * Call from the main thread
	 */
	public boolean execute(AbstractAsyncTask task){
		// isManagingTask throws off the main thread, so execute needs it too; while a task is
		// tracked, a new one is refused rather than replacing it.
		if(this.isManagingTask()){
			Log.w(TAG, "Can not execute task "+task+" because a task is already being managed");
			return false;
		}
		// The busy check runs first, so a null task passed while busy only logs and returns false.
		if(task == null)
			throw new IllegalArgumentException("Can not execute a null task");
		this.mTask = task;
		// The callback is set before starting so the finish notification reaches this manager.
		this.mTask.setCallback(this);
		this.mTask.execute();
		return true;
	}
	
	public void setCallback(AsyncTaskCallback callback){
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		this.mCallback = callback;
	}
	
	public AsyncTaskCallback getCallback(){
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		return this.mCallback;
	}
	
	public AbstractAsyncTask getTask(){
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		return this.mTask;
	}

	public boolean isManagingTask(){
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		return this.mTask != null;
	}

	public boolean isRunning(){
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		if(this.isManagingTask() == false)
			return false;
		return this.mTask.isRunning();
	}
	
	@Override
	public void onAsyncTaskFinished(AbstractAsyncTask task, Exception exception) {
		// Clearing first lets the outer callback start another task via execute from inside its
		// handler.
		this.mTask = null;
		if(this.mCallback != null) this.mCallback.onAsyncTaskFinished(task, exception);
	}
}
