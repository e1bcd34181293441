/*
 * Keeps the device's push token in the app's default shared preferences and sends it to the server
 * with a user id. Saving and reading share one preference key, while sendToServer starts a
 * background PUT that only prints any exception.
 */
package uk.co.obsania.solacelivetracking.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalverex.android.task.ApiAsyncTask;

import java.util.UUID;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;

/**
 * Static utilities class intended for managing device tokens
 */
public final class DeviceTokenManager {
    private static final String DEVICE_TOKEN_KEY = "deviceToken";

    public static void saveToken(Context context, String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() returns at once and writes to disk in the background, so the value is readable
        // immediately but may not yet be persisted.
        prefs.edit()
                .putString(DEVICE_TOKEN_KEY, token)
                .apply();
    }

    public static String getToken(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when no token has been saved yet.
        return pref.getString(DEVICE_TOKEN_KEY, null);
    }

    public static void sendToServer(Context context, UUID userId, String newToken) {
        new SyncDeviceTokenTask(context, userId, newToken).execute();
    }

    private static class SyncDeviceTokenTask extends SolaceApiTask {

        SyncDeviceTokenTask(Context context, UUID userId, String newToken) {
            // userId is inserted through its toString; a null id or token appears as the text
            // null.
            super(context, "deviceToken/sync", String.format("userId=%s&newToken=%s&platformName=Android", userId, newToken));

            setHttpMethod(ApiAsyncTask.HttpMethod.PUT);
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);

            if (exception != null) {
                exception.printStackTrace();
            }
        }
    }
}
