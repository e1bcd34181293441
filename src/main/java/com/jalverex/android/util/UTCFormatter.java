package com.jalverex.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts dates to and from the server's text form, "yyyy-MM-dd'T'HH:mm:ss" in UTC. Null maps to
 * null both ways, so optional dates survive a round trip through JSON or a Parcel.
 */
public class UTCFormatter {

    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    private static SimpleDateFormat createFormat() {
        // A new instance per call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String dateToString(Date date) {
        if (date == null) {
            return null;
        }
        return createFormat().format(date);
    }

    /**
     * Text after the seconds (fractional seconds, a trailing Z) is ignored. Text that does not
     * start with the pattern throws IllegalStateException.
     */
    public static Date stringToDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            return createFormat().parse(text);
        } catch (ParseException e) {
            throw new IllegalStateException("Unsupported date format " + text, e);
        }
    }
}
