/*
 * Checked exception carrying the HTTP status code of a response outside the 2xx range.
 */
package com.jalverex.android.task;

public class HttpStatusException extends Exception {
    private final int statusCode;

    public HttpStatusException(final int statusCode, final String msg) {
        super(msg);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
