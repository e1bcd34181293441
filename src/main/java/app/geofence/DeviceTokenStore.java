/*
 * Keeps a device token in the default shared preferences under the key "deviceToken" and sends a
 * new token to the server as an asynchronous PUT. syncDeviceToken does not store the token
 * locally, so callers that need it kept also call saveDeviceToken.
 */
package app.geofence;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalverex.android.task.HttpTask;

import java.util.UUID;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;

public final class DeviceTokenStore
{
    public static String getDeviceToken(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when no token has been saved yet.
        return preferences.getString("deviceToken", null);
    }

    public static void saveDeviceToken(Context context, String newToken)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("deviceToken", newToken).apply();
    }

    public static void syncDeviceToken(Context context, UUID userId, String newToken)
    {
        new TokenSyncTask(context, userId, newToken).execute();
    }

    private static class TokenSyncTask extends SolaceApiTask
    {
        TokenSyncTask(Context context, UUID userId, String newToken)
        {
            // String.format writes a null userId or token into the parameters as the text "null".
            super(context, "deviceToken/sync", String.format("userId=%s&newToken=%s&platformName=Android", userId, newToken));
            setHttpMethod(HttpTask.HttpMethod.PUT);
        }

        @Override
        protected void onPostExecute(Exception e)
        {
            super.onPostExecute(e);

            // Any failure is only printed here, and nothing is reported back to the caller of
            // syncDeviceToken.
            if(e != null)
            {
                e.printStackTrace();
            }
        }
    }
}
