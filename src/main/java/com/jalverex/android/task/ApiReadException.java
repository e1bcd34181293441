/*
 * Checked exception reporting that a response body could not be read or parsed.
 */
package com.jalverex.android.task;

public class ApiReadException extends Exception {
    public ApiReadException(final String details) {
        super(details);
    }

    public ApiReadException(final String details, final Throwable cause) {
        super(details, cause);
    }
}
