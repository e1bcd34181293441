/*
 * Runs one configurable HTTPS request on an AsyncTask worker thread and exposes hooks that
 * subclasses override to handle the response. Callers set the URI, method, headers, timeouts and
 * an optional raw or multipart body before execute, and every setter refuses changes once the task
 * is running. doInBackground builds the connection, calls willConnect before writing any body or
 * connecting and didConnect afterwards, rejects non-2xx statuses with HttpStatusException, then
 * hands the response stream to readInputStream and calls onSuccess; on failure it calls onError
 * and returns the exception. taskStatus records progress from NOT_STARTED through CONNECTING and
 * READ_INPUT_STREAM to SUCCESS, or ends at ERROR or CANCELLED.
 */
package com.jalverex.android.task;

import android.os.Looper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

public class HttpTask extends CallbackTask {
    public static final String API_ENCODING = "UTF-8";

    private String authorization = null;
    private String accept;
    /**
     * Volatile because it is written on the worker thread and read by getTaskStatus, which has no
     * main-thread check.
     */
    private volatile TaskStatus taskStatus = TaskStatus.NOT_STARTED;
    /**
     * Milliseconds passed to setConnectTimeout; the default is 30000, i.e. 30 s.
     */
    private int networkTimeout;
    /**
     * Milliseconds passed to setReadTimeout; the default is 15000, i.e. 15 s.
     */
    private int readTimeout;

    /**
     * When set, the raw body takes precedence over httpMultiBody in doInBackground.
     */
    private RawBody httpBody = null;

    private MultiPartBody httpMultiBody = null;

    private HttpMethod httpMethod;
    private URI uri = null;

    /**
     * 200 through 299 pass; for example 199 and 300 both fail.
     */
    public static boolean isSuccessfulStatusCode(final int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    public HttpTask() {
        this.networkTimeout = 30000;
        this.readTimeout = 15000;
        this.httpMethod = HttpMethod.GET;
        this.accept = "application/json";
    }

    /**
     * Returns the whole error body as one string, or an empty string when the server sent none.
     * The \A delimiter matches only at the start of input, so a single next() returns everything;
     * hasNext guards an empty stream. Try-with-resources closes both the stream and the Scanner.
     */
    private static String readErrorStream(final HttpsURLConnection connection) throws IOException {
        final InputStream stream = connection.getErrorStream();
        // No error body was sent
        if (stream == null) return "";
        try (InputStream errorStream = stream;
             Scanner s = new Scanner(errorStream, API_ENCODING).useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /**
     * Hook called on the worker thread after the request is sent and before the status code is
     * read.
     */
    protected void didConnect(final HttpsURLConnection connection) {

    }

    @Override
    protected Exception doInBackground(Void... voids) {

        // Cancelled before starting: return without opening a connection; onCancelled then sets
        // the status.
        if (isCancelled()) return null;

        // Thrown outside the try block, so it is neither passed to onError nor returned as the
        // task result.
        if (uri == null) throw new IllegalStateException(String.format("%s is null", URI.class.getSimpleName()));

        HttpsURLConnection connection = null;

        taskStatus = TaskStatus.CONNECTING;
        try {
            // The cast requires an https URI; any other connection type fails the cast inside the
            // try and is returned as the error result.
            connection = (HttpsURLConnection) uri.toURL().openConnection();
            connection.setRequestMethod(httpMethod.toString());
            connection.setConnectTimeout(networkTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setDoInput(true);
            if (authorization != null) {
                // authorization holds the bare token; the Bearer prefix is added here.
                connection.setRequestProperty("Authorization", "Bearer " + authorization);
            }

            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("Accept", accept);

            // Exactly one body mode is used: raw first, then multipart, otherwise a bodiless
            // connect.
            if (httpBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", httpBody.contentType);
                // Content-Length is the byte count of data, e.g. a 12-byte array sends "12".
                connection.setRequestProperty("Content-Length", "" + httpBody.data.length);
                // willConnect runs before getOutputStream so subclasses can still set request
                // properties; opening the output stream commits the request.
                willConnect(connection);
                try (OutputStream outputStream = connection.getOutputStream()) {
                    outputStream.write(httpBody.data);
                }
            } else if (httpMultiBody != null) {
                connection.setDoOutput(true);

                connection.setRequestProperty("Content-Type", httpMultiBody.contentType);

                willConnect(connection);

                // Parts are separated by the boundary that httpMultiBody.contentType declares.
                String boundary = httpMultiBody.contentType.replaceFirst("(?i).*boundary=", "");
                try (DataOutputStream dataOutputStream = new DataOutputStream(
                        connection.getOutputStream())) {
                    // Each part opens with --boundary and CRLF; the closing line --boundary-- ends
                    // the body.
                    dataOutputStream.writeBytes("--" + boundary + "\r\n");

                    // Write Name
                    dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + "Test" + "\";" + "\r\n");
                    // The blank line ends the part headers; the part value follows.
                    dataOutputStream.writeBytes("\r\n");
                    dataOutputStream.writeBytes("fff.png");
                    dataOutputStream.writeBytes("\r\n");
                    dataOutputStream.writeBytes("--" + boundary + "\r\n");


                    // Write File
                    dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"upfile\";filename=\"" + "Test" + "\"" + "\r\n");

                    dataOutputStream.writeBytes("\r\n");
                    // The file part carries httpMultiBody.data unchanged between its blank header
                    // line and the closing CRLF.
                    dataOutputStream.write(httpMultiBody.data);
                    dataOutputStream.writeBytes("\r\n");
                    dataOutputStream.writeBytes("--" + boundary + "--\r\n");
                }
            } else {
                connection.setDoOutput(false);
                willConnect(connection);
                // Without a body the connection is opened explicitly; the body paths connect
                // through getOutputStream.
                connection.connect();
            }

            // Checked after sending, so a cancelled task skips didConnect and response reading
            // while the finally still disconnects.
            if (isCancelled()) return null;
            didConnect(connection);

            final int httpStatusCode = connection.getResponseCode();
            // The error body goes into the message, e.g. "Unsuccessful HTTP status code: 404: "
            // followed by the body; the throw lands in the catch below.
            if (!isSuccessfulStatusCode(httpStatusCode)) {
                throw new HttpStatusException(httpStatusCode,
                        String.format("Unsuccessful HTTP status code: %d: %s", httpStatusCode, readErrorStream(connection)));
            }

            taskStatus = TaskStatus.READ_INPUT_STREAM;

            // The stream is closed before SUCCESS is set; an exception from readInputStream
            // becomes the ERROR result instead.
            try (InputStream inputStream = connection.getInputStream()) {
                readInputStream(connection, inputStream);
            }

            taskStatus = TaskStatus.SUCCESS;
            onSuccess();

        } catch (Exception e) {
            // Every failure inside the try, including HttpStatusException and ApiReadException,
            // ends here: onError runs on the worker thread and the exception becomes the result
            // delivered to the callback.
            taskStatus = TaskStatus.ERROR;
            onError(e);
            return e;
        } finally {
            // Runs on every exit from the try, including the cancelled early return.
            if (connection != null) connection.disconnect();
        }
        // A null result means success.
        return null;
    }

    /**
     * Getters other than getTaskStatus require the main thread, where configuration is done.
     */
    public String getAccept() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Require main thread");
        return accept;
    }

    public String getAuthorization() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Require main thread");
        return authorization;
    }

    public RawBody getHttpBody() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Require main thread");
        return httpBody;
    }

    public HttpMethod getHttpMethod() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Require main thread");
        return httpMethod;
    }

    public int getNetworkTimeout() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Require main thread");
        return networkTimeout;
    }

    public int getReadTimeout() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Require main thread");
        return readTimeout;
    }

    /**
     * Callable from any thread because taskStatus is volatile.
     */
    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public URI getUri() {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Require main thread");
        return uri;
    }

    @Override
    protected void onCancelled(Exception exception) {
        super.onCancelled(exception);
        // AsyncTask calls onCancelled instead of onPostExecute, so this replaces whatever status
        // doInBackground reached.
        taskStatus = TaskStatus.CANCELLED;
    }

    /**
     * Hook run on the worker thread before the exception is returned as the result.
     */
    protected void onError(Exception exception) {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        taskStatus = TaskStatus.STARTED;
    }

    /**
     * Hook run on the worker thread after readInputStream completes without throwing.
     */
    protected void onSuccess() {

    }

    /**
     * Subclasses parse the 2xx response here; the caller closes the stream, and any exception
     * thrown becomes the task's error result.
     */
    protected void readInputStream(final HttpsURLConnection connection, final InputStream inputStream) throws ApiReadException, IOException {

    }

    public void setAccept(String accept) {
        if (isRunning()) throw new IllegalStateException("Task is running");
        this.accept = accept;
    }

    public void setAuthorization(String authorization) {
        if (isRunning()) throw new IllegalStateException("Task is running");
        this.authorization = authorization;
    }

    public void setHttpBody(RawBody httpBody) {
        if (isRunning()) throw new IllegalStateException("Task is running");
        this.httpBody = httpBody;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        // Rejected because doInBackground calls httpMethod.toString() to set the request method.
        if (httpMethod == null) throw new IllegalArgumentException();
        if (isRunning()) throw new IllegalStateException("Task is running");
        this.httpMethod = httpMethod;
    }

    public void setHttpMultiBody(MultiPartBody httpMultiBody) {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Require main thread");

        if (isRunning()) throw new IllegalStateException("Task is running");
        this.httpMultiBody = httpMultiBody;
    }

    public void setNetworkTimeout(int networkTimeout) {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Require main thread");

        // Zero is allowed; HttpURLConnection treats a zero timeout as no timeout.
        if (networkTimeout < 0) {
            throw new IllegalArgumentException("Must be >= 0");
        }
        if (isRunning()) throw new IllegalStateException("Task is running");
        this.networkTimeout = networkTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Require main thread");

        if (readTimeout < 0) {
            throw new IllegalArgumentException("Must be >= 0");
        }
        if (isRunning()) throw new IllegalStateException("Task is running");
        this.readTimeout = readTimeout;
    }

    public void setUri(URI uri) {
        if (isRunning()) throw new IllegalStateException("Task is running");
        this.uri = uri;
    }

    /**
     * Hook run on the worker thread after the standard headers are set and before any body is
     * written or the connection opened.
     */
    protected void willConnect(final HttpsURLConnection connection) {

    }

    public enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE,
        HEAD,
        OPTIONS;

        @Override
        public String toString() {
            // Returns the verb passed to setRequestMethod, the same text as name().
            switch (this) {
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
            }
            return null;
        }
    }

    /**
     * Multipart payload; doInBackground takes the part separator from the text after boundary= in
     * contentType and wraps data in two form-data parts.
     */
    public static class MultiPartBody {
        public final byte[] data;
        public final String contentType;

        public MultiPartBody(byte[] data, String contentType) {
            // Both fields are required because doInBackground reads the content type and writes
            // data without null checks.
            if (data == null || contentType == null) {
                throw new IllegalArgumentException();
            }
            this.data = data;
            this.contentType = contentType;
        }
    }

    /**
     * Payload written unchanged, with contentType and its byte length as request headers.
     */
    public static class RawBody {
        public final byte[] data;
        public final String contentType;

        public RawBody(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    /**
     * States follow the order of a normal run; CANCELLED and ERROR end a run early.
     */
    public enum TaskStatus {
        NOT_STARTED,
        STARTED,
        CANCELLED,

        CONNECTING,
        ERROR,
        READ_INPUT_STREAM,
        SUCCESS;

        @Override
        public String toString() {
            // Human-readable labels, e.g. READ_INPUT_STREAM shows "Read InputStream".
            switch (this) {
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
            }
            return null;
        }
    }
}
