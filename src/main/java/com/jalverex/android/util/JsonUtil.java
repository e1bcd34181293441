package com.jalverex.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Safely attempts to get the string value for a given field key, even
     * if the JSONObject possesses a null value for this key. Will return null
     * if either the key does not exist or the key has a null value.
     *
     * @param obj The JSONObject to get the string from
     * @param key The key associated with the string value to find
     * @return The string value found, or null if the value is null
     */
    public static String optString(JSONObject obj, String key) {
        String uuidString;
        // isNull is true both for a missing key and for a JSON null, so neither case comes back as
        // the text "null".
        if (!obj.isNull(key)) {
            uuidString = obj.optString(key, null);
        } else {
            uuidString = null;
        }
        return uuidString;
    }

    public static UUID getUUID(JSONObject obj, String key) throws JSONException {
        String uuidString = obj.getString(key);
        // A malformed UUID throws IllegalArgumentException from UUID.fromString, not
        // JSONException.
        return UUID.fromString(uuidString);
    }

    public static UUID optUUID(JSONObject obj, String key) {
        String uuidString = optString(obj, key);
        // Returns null only for a missing or null value. A malformed string still throws.
        return uuidString != null ? UUID.fromString(uuidString) : null;
    }

    public static Date getDate(JSONObject obj, String key) throws JSONException {
        String dateString = obj.getString(key);
        return dateFromString(dateString);
    }

    public static Date optDate(JSONObject obj, String key) {
        String dateString = optString(obj, key);
        if (dateString != null) {
            return dateFromString(dateString);
        }
        return null;
    }

    public static Date optLocalDate(JSONObject obj, String key) {
        String dateString = optString(obj, key);
        if (dateString != null) {
            return localDateFromString(dateString);
        }
        return null;
    }

    private static Date dateFromString(String dateString) {
        // A trailing Z is added if absent, so timestamps with or without it parse alike.
        if (!dateString.endsWith("Z")) {
            dateString += "Z";
        }
        String pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        if (dateString.contains(".")) {
            //The string contains fractional seconds
            int dot = dateString.indexOf('.');
            String fraction = (dateString.substring(dot + 1, dateString.length() - 1) + "000").substring(0, 3);
            dateString = dateString.substring(0, dot + 1) + fraction + "Z";
            pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Parsing in GMT makes the result the same instant on every device.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(dateString);
        } catch (ParseException e) {
            // Parse failures become unchecked IllegalArgumentException, so the opt methods still
            // throw on badly formatted text.
            throw new IllegalArgumentException(
                    "Unsupported date format " + dateString);
        }
    }

    /**
     * Same parsing, but in the device's default time zone. The added Z is only literal text and
     * does not make the value UTC.
     */
    private static Date localDateFromString(String dateString) {
        if (!dateString.endsWith("Z")) {
            dateString += "Z";
        }
        String pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        if (dateString.contains(".")) {
            //The string contains fractional seconds
            int dot = dateString.indexOf('.');
            String fraction = (dateString.substring(dot + 1, dateString.length() - 1) + "000").substring(0, 3);
            dateString = dateString.substring(0, dot + 1) + fraction + "Z";
            pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);

        try {
            return format.parse(dateString);
        } catch (ParseException e) {
            throw new IllegalArgumentException(
                    "Unsupported date format " + dateString);
        }
    }


    /**
     * A missing, null or non-numeric value gives 0, which cannot be told apart from a real 0.
     */
    public static double optDouble(JSONObject obj, String key) {

        try {
            return obj.getDouble(key);
        } catch (JSONException e) {
            return 0;
        }

    }

    /**
     * A missing or non-boolean value gives false. The strings "true" and "false" are also
     * accepted.
     */
    public static boolean optBoolean(JSONObject obj, String key) {

        try {
            return obj.getBoolean(key);
        } catch (JSONException e) {
            return false;
        }

    }


}
