/*
 * Checked exception that ApiAsyncTask.readInputStream overrides may throw; the four constructors
 * pass message and cause straight to Exception.
 */
package com.jalverex.android.task;

public class ApiAsyncTaskException extends Exception {

	public ApiAsyncTaskException(){
		super();
	}
	
	public ApiAsyncTaskException(String detailMessage){
		super(detailMessage);
	}
	
	public ApiAsyncTaskException(String detailMessage, Throwable throwable){
		super(detailMessage, throwable);
	}
	
	public ApiAsyncTaskException(Throwable throwable){
		super(throwable);
	}
}
