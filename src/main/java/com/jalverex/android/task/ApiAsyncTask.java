package com.jalverex.android.task;

import android.os.Looper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/**
 * Runs one HTTPS request off the main thread. Setters are main-thread only and refused while
 * running, so doInBackground reads a fixed configuration without locking.
 */
public class ApiAsyncTask extends AbstractAsyncTask {

	public static final String API_ENCODING = "UTF-8";

	private URI uri = null;
	private String authorization = null;
	/**
	 * volatile because doInBackground writes it on a worker thread while getTaskStatus may read it
	 * from any thread.
	 */
	private volatile TaskStatus taskStatus = TaskStatus.NOT_STARTED;
	/**
	 * 30000 ms = 30 s connect timeout; the read timeout below is 15000 ms = 15 s. 0 is passed to
	 * HttpsURLConnection, where it means no timeout.
	 */
	private int networkTimeout = 30000;
	private int readTimeout = 15000;
	private HttpBody httpBody = null;
	private HttpMultiBody httpMultiBody = null;
	
	private HttpMethod httpMethod = HttpMethod.GET;
	
	private String accept = "application/json";

	/**
	 * Sets the URI.  Must be called from the main thread while the task is not running
	 */
	public void setUri(URI uri) {
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		if(this.isRunning())
			throw new IllegalStateException("Task is running");
		this.uri = uri;
	}
	
	/**
	 * Gets the URI.  Must be called from the main thread
	 */
	public URI getUri() {
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		return this.uri;
	}
	
	/**
	 * Sets the Authorization header.  Must be called from the main thread while the task is not running
	 */
	public void setAuthorization(String authorization) {
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		if(this.isRunning())
			throw new IllegalStateException("Task is running");
		this.authorization = authorization;
	}
	
	/**
	 * Gets the value for the Authorization header.  Must be called from the main thread
	 */
	public String getAuthorization(){
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		return this.authorization;
	}
	
	/**
	 * Set the network timeout in milliseconds. A value >=0 is expected; otherwise throws an IllegalArgumentException.  Must be called from the main thread while the task is not running
	 */	
	public void setNetworkTimeout(int milliseconds) {
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		if(milliseconds < 0)
			throw new IllegalArgumentException("Must be >= 0");
		if(this.isRunning())
			throw new IllegalStateException("Task is running");
		this.networkTimeout = milliseconds;
	}
	
	/**
	 * Get the network timeout in milliseconds. Must be called from the main thread
	 */	
	public int getNetworkTimeout() {
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		return this.networkTimeout;
	}
	
	/**
	 * Set the read timeout in milliseconds. A value >=0 is expected; otherwise throws an IllegalArgumentException.  Must be called from the main thread while the task is not running
	 */	
	public void setReadTimeout(int milliseconds) {
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		if(milliseconds < 0)
			throw new IllegalArgumentException("Must be >= 0");
		if(this.isRunning())
			throw new IllegalStateException("Task is running");
		this.readTimeout = milliseconds;
	}
		
	/**
	 * Get the read timeout in milliseconds. Must be called from the main thread
	 */	
	public int getReadTimeout() {
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		return this.readTimeout;
	}
	
	/**
	 * Sets the HTTP method will use.  Must be called from the main thread while the task is not running
	 */	
	public void setHttpMethod(HttpMethod httpMethod) {
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		// Null is refused because doInBackground calls toString() on the method.
		if(httpMethod == null)
			throw new IllegalArgumentException();
		if(this.isRunning())
			throw new IllegalStateException("Task is running");
		this.httpMethod = httpMethod;
	}
	
	/**
	 * Get the HTTP method.  Must be called from the main thread
	 */	
	public HttpMethod getHttpMethod() {
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		return this.httpMethod;
	}
	/**
	 * Get the HTTP body.  Must be called from the main thread
	 */	
	public HttpBody getHttpBody(){
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		return this.httpBody;
	}
	/**
	 * Sets the Body if any.  Must be called from the main thread while the task is not running
	 */	
	public void setHttpBody(HttpBody httpBody) {
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		if(this.isRunning())
			throw new IllegalStateException("Task is running");
		this.httpBody = httpBody;
	}
	/**
	 * Sets the multipart Body if any.  Must be called from the main thread while the task is not running
	 */	
	public void setHttpMultiBody(HttpMultiBody httpBody) {
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		if(this.isRunning())
			throw new IllegalStateException("Task is running");
		// If an HttpBody is also set, it takes precedence and this multipart body is ignored.
		this.httpMultiBody = httpBody;
	}
	
	/**
	 * Get the 'Accept' HTTP request header value  Must be called from the main thread
	 */	
	public String getAccept() {
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		return this.accept;
	}
	
	/**
	 * Sets the 'Accept' HTTP request header value; default is application/json.  Must be called from the main thread while the task is not running
	 */	
	public void setAccept(String accept){
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException("Require main thread");
		if(this.isRunning())
			throw new IllegalStateException("Task is running");
		this.accept = accept;
	}

	/**
	 * Can be called from anywhere
	 */
	public TaskStatus getTaskStatus() {
		// No main-thread check is needed here because the field is volatile.
		return this.taskStatus;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.taskStatus = TaskStatus.STARTED;
	}
	
	@Override
	protected void onCancelled(Exception e) {
		super.onCancelled(e);
		this.taskStatus = TaskStatus.CANCELLED;
	}
	
	@Override
	protected Exception doInBackground(Void... params){		
		// Cancelled before starting: no connection is opened and the status is left unchanged.
		if(this.isCancelled())
			return null;

		HttpsURLConnection connection = null;
		// Thrown outside the try, so onError is not called and the status stays STARTED.
		if (this.uri == null)
			throw new IllegalStateException(String.format("%s is null", URI.class.getSimpleName()));
		this.taskStatus = TaskStatus.CONNECTING;
		try {
			// A URI that is not https makes this cast throw ClassCastException. It is caught below
			// and reported as ERROR.
			connection = (HttpsURLConnection)uri.toURL().openConnection();
			connection.setRequestMethod(this.httpMethod.toString()); 
			connection.setConnectTimeout(this.networkTimeout);
	        connection.setReadTimeout(this.readTimeout);
	        connection.setDoInput(true);
	        // A null authorization sends no Authorization header.
	        if(this.authorization != null){
				connection.setRequestProperty("Authorization", this.authorization);
			}
	        connection.setRequestProperty("Accept-Charset", API_ENCODING);
	        connection.setRequestProperty("Accept", this.accept); //TODO: Is this right for all API calls?
	        
	        if(this.httpBody != null){
	        	// Setup and POST or PUT to the URL
	        	connection.setDoOutput(true);
	        	connection.setRequestProperty("Content-Type", this.httpBody.contentType);
		        // The length is the byte count, e.g. a 5-byte body gives "5".
		        connection.setRequestProperty("Content-Length", ""+this.httpBody.body.length);
		        // Called after the headers are set and before getOutputStream opens the
		        // connection, so overrides can still change the request.
		        this.willConnect(connection);
		        try(OutputStream out = connection.getOutputStream()){
		        	out.write(this.httpBody.body);
		        }
	        }
	        else if(this.httpMultiBody != null){
	        	connection.setDoOutput(true);
	        	connection.setRequestProperty("Content-Type", this.httpMultiBody.contentType);
		        this.willConnect(connection);

		    	try(DataOutputStream ds = new DataOutputStream(connection.getOutputStream())) {
		    		String lineEnd = "\r\n";
		    		String CRLF = "\r\n";
		    		String separator = "--";  
		    		// The boundary that the caller's Content-Type declares.
		    		String boundary =  httpMultiBody.contentType.replaceFirst("(?i).*boundary=", "");
		    		String twoHyphens = "--";
		    		String filename="fff.png";         
		    		 
		    		ds.writeBytes(separator + boundary + CRLF);      
		    		
		    		ds.writeBytes("Content-Disposition: form-data; name=\""+"Test"+"\";"+CRLF);    
		    		ds.writeBytes(CRLF); 
		    		ds.writeBytes(filename);  
		    		ds.writeBytes(CRLF);
		    		
		    		ds.writeBytes(twoHyphens + boundary + CRLF);   
		    		ds.writeBytes("Content-Disposition: form-data; name=\"upfile\";filename=\""+"Test"+"\""+CRLF); 
		    		
		    		ds.writeBytes(lineEnd);
		    		
		    		ds.write(httpMultiBody.body);
		    		
		    		ds.writeBytes(lineEnd);
		    		ds.writeBytes(twoHyphens + boundary + twoHyphens +lineEnd);   
		    	}
	        }
	        else{
	        	// With no body, connect explicitly so the cancellation check below comes after the
	        	// request is made.
	        	connection.setDoOutput(false);
		        this.willConnect(connection);
		        connection.connect();
	        }
	        	        
	        // Cancelled after sending: the response is not read and neither onSuccess nor onError
	        // runs. finally still disconnects.
	        if(this.isCancelled())
				return null;

	        // Begin reading response
	        this.didConnect(connection);	        
	        // Blocks until the response status arrives.
	        int statusCode = connection.getResponseCode();
	        // A non-2xx status becomes an exception carrying the error body, so it goes through
	        // onError and is returned like any other failure.
	        if(ApiAsyncTask.isSuccessfulStatusCode(statusCode) == false){
	        	String message = String.format("Unsuccessful HTTP status code: %d: %s", statusCode, readErrorStream(connection));
	        	throw new HttpStatusException(statusCode, message);
	        }
	        
			this.taskStatus = TaskStatus.READ_INPUT_STREAM;
			try(InputStream in = connection.getInputStream()){
				this.readInputStream(connection, in);
			}

			// onSuccess runs inside doInBackground, on the same thread as the request.
			this.taskStatus = TaskStatus.SUCCESS;
			ApiAsyncTask.this.onSuccess();
		}
		catch(Exception e){
			// Any failure, including status-code and cast errors, ends here. onError runs on this
			// thread and the exception becomes the task result.
			this.taskStatus = TaskStatus.ERROR;
			this.onError(e);
			return e;
		}
		finally{
			// Runs on every path, including the early return on cancellation.
			if(connection != null)
				connection.disconnect();
		}	
		
		// Null result means success. The cancelled returns above also give null.
		return null;
	}
	
	/**
	 * Read an InputStream from a HTTPS error; UTF-8 encoding is assumed.
	 */
	private static String readErrorStream(HttpsURLConnection connection) throws IOException{
		try(InputStream es = connection.getErrorStream()){
		    if(es == null)
		    	return "";
		    // An empty error body yields "" rather than an exception.
		    try(Scanner s = new java.util.Scanner(es, ApiAsyncTask.API_ENCODING)){
		    	s.useDelimiter("\\A");
				// The "\\A" delimiter makes the whole stream a single token.
			    String response = s.hasNext() ? s.next() : "";
				return response;
		    }
		}
	}

	/**
	 * 200 <= StatusCode < 300
	 */
	public static boolean isSuccessfulStatusCode(int statusCode){
		// e.g. 204 counts as success, 304 and 404 do not.
		return statusCode >= 200 && statusCode < 300;
	}
	
	/**
	 * Override to add HTTP headers or configure others HTTP settings before the HTTP connection is established
	 */
	protected void willConnect(HttpsURLConnection connection) throws IOException{
		
	}
	
	/**
	 * Override to get HTTP response headers after the HTTP connection has been established
	 */
	protected void didConnect(HttpsURLConnection connection){
		
	}
	
	
	/**
	 * Override to setup reading the InputStream
	 */
	protected void readInputStream(HttpsURLConnection connection, InputStream in) throws IOException, ApiAsyncTaskException{
		
	}

	/**
	 * Called when the doInBackground() task completed without any errors
	 */
	protected void onSuccess(){
		
	}
	
	/**
	 * Called if an error occurred during the doInBackground() execution
	 */
	protected void onError(Exception e){
		
	}

	public static enum HttpMethod{
		GET, POST, PUT, DELETE, HEAD, OPTIONS;
		
		@Override
		public String toString(){
			switch(this){
			case GET:
				return "GET";
			case POST:
				return "POST";
			case PUT:
				return "PUT";
			case DELETE:
				return "DELETE";
			case HEAD:
				return "HEAD";
			case OPTIONS:
				return "OPTIONS";
			default:
				// Unreachable while every constant has a case.
				return null;
			}
		}
	}
	
	public static enum TaskStatus{
		NOT_STARTED,
		STARTED,
		CANCELLED,
		CONNECTING,
		ERROR,
		READ_INPUT_STREAM,
		SUCCESS;
		
		@Override
		public String toString(){
			switch(this){
			case NOT_STARTED:
				return "Not started";
			case STARTED:
				return "Started";
			case CANCELLED:
				return "Cancelled";
			case CONNECTING:
				return "Connecting";
			case ERROR:
				return "Error";
			case READ_INPUT_STREAM:
				return "Read InputStream";
			case SUCCESS:
				return "Success";
			default:
				// Unreachable while every constant has a case.
				return null;
			}
		}
	}
	
	/**
	 * Request body and its Content-Type. The array is stored as given, so later changes to it
	 * change what is sent.
	 */
	public static class HttpBody{
		public final byte[] body;
		public final String contentType;
		/**
		 * Body and Content-Type cannot be null
		 */
		public HttpBody(byte[] body, String contentType){
			if(body == null || contentType == null)
				throw new IllegalArgumentException();
			this.body = body;
			this.contentType = contentType;
		}
	}

	/**
	 * Raw payload and Content-Type for the multipart branch of doInBackground. The array is stored
	 * as given.
	 */
	public static class HttpMultiBody{
		public final byte[] body;
		public final String contentType;
		/**
		 * Body and Content-Type cannot be null
		 */
		public HttpMultiBody(byte[] body, String contentType){
			if(body == null || contentType == null)
				throw new IllegalArgumentException();
			this.body = body;
			this.contentType = contentType;
		}
	}
}
