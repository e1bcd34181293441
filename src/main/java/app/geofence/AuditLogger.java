package app.geofence;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

import app.prefs.AppPreferences;

import com.jalverex.android.task.CallbackTask;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;

public class AuditLogger {

    /**
     * toString gives the name sent as actionName. A new constant needs its own case, or toString
     * throws.
     */
    public enum AuditAction {
        LOGIN,
        OPEN_APP;
        
        @Override
        public String toString() {
            switch (this) {
                case LOGIN:
                    return "Login";
                case OPEN_APP:
                    return "Open App";
                default:
                    throw new UnsupportedOperationException(AuditAction.class.getSimpleName());
            }
        }
    }

    /**
     * Use this function to capitalize all the words in a string
     * @param str The string to capitalize
     * @return The capitalized string
     */
    private static String capitalizeWords(String str){
        // Null and empty strings come back unchanged.
        if(TextUtils.isEmpty(str)) return str;

        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder builder = new StringBuilder();
        for(char c : arr) {
            // Only the first letter after whitespace is raised, and nothing is lowered: "1x  yZ"
            // becomes "1X  YZ".
            if(capitalizeNext && Character.isLetter(c)) {
                builder.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if(Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Use this function to log an action performed by the user (this will be logged remotely)
     * @param context The context to log from
     * @param userId The ID of the user performing the action
     * @param action The action being performed (from AuditAction)
     */
    public static void logAction(Context context, UUID userId, AuditAction action) {
        // A missing context or user id drops the entry silently; action must be non-null.
        if(context == null || userId == null) return;
        SolaceApiTask task = SolaceApiTask.post(context, "auditLog/insertByName",
                String.format("actionName=%s&userId=%s&platformName=%s&device=%s&os=%s&version=%s",
                        action.toString(), userId, "Android", deviceName(), osVersion(), new AppPreferences(context).getAppVersion()
                ));
        // Failures are only printed and are never retried or passed back.
        task.setCallback(AuditLogger::logError);
        task.execute();
    }

    /**
     * Use this function to fetch the name of the device in the following format: {MANUFACTURER} {MODEL}
     * @return The name of the device
     */
    private static String deviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Case-sensitive prefix test. Maker "acme" with model "acme x1" gives "Acme X1"; maker
        // "acme" with model "x1" gives "Acme x1".
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        }
        return capitalizeWords(manufacturer) + " " + model;
    }

    /**
     * Use this function to fetch the OS version of the currently running device in the following format: {SDK_INT} - {RELEASE}
     * @return The name of the OS version of the device
     */
    private static String osVersion() {
        // For example, SDK_INT 33 with RELEASE "13" gives "33 - 13".
        return Build.VERSION.SDK_INT + " - " + Build.VERSION.RELEASE;
    }

    private static void logError(CallbackTask t, Exception e) {
        if(e != null) {
            e.printStackTrace();
        }
    }
}
