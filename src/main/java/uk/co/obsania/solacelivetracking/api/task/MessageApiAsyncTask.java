/*
 * Sends a POST to the configured server's /api endpoints from a background task and reduces the
 * outcome to an integer code. Subclasses call sendToBackend from doInBackground with a weakly held
 * activity, a path, a query and an optional JSON body; the activity supplies the stored auth code
 * sent as a bearer token. Any exception, including one raised for a non-200 status, is logged and
 * reported as TASK_FAIL, and an opened connection is disconnected in the finally block.
 */
package uk.co.obsania.solacelivetracking.api.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.jalverex.android.task.HttpStatusException;
import com.jalverex.android.task.HttpTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.SecurePreferencesManager;
import uk.co.obsania.solacelivetracking.ServerConfig;

public abstract class MessageApiAsyncTask extends AsyncTask<Void, String, Integer> {
    /**
     * Result codes returned by sendToBackend and passed on by subclasses' doInBackground.
     */
    public final static int TASK_FAIL = -1;
    public final static int TASK_SUCCESSFUL = 0;

    private byte[] jsonAsBytes(JSONObject json) {
        return stringAsBytes(json.toString());
    }

    private static String readErrorStream(HttpsURLConnection connection) throws IOException {
        try (InputStream stream = connection.getErrorStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty stream gives an empty string.
            try (Scanner scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A")) {
                return scanner.hasNext() ? scanner.next() : "";
            }
        }
    }

    private byte[] stringAsBytes(String s) {
        try {
            // UTF-8 is a standard charset every Java platform must support, so this catch is not
            // expected to run.
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Invalid encoding: UTF-8");
        }
    }

    /**
     * Shares message setup and processing code across sub classes
     *
     * @param activity  The activity that initiated the network request
     * @param path      The URL part of the request
     * @param query     The parameters part of the request
     * @param body      The POST body to send with the request, or null to send none
     * @return TASK_FAIL or TASK_SUCCESSFUL depending on the http status code of the response
     */
    public int sendToBackend(final WeakReference<Activity> activity,
                             String path,
                             String query,
                             JSONObject body) {
        // The activity is no longer available
        if (activity.get() == null) return TASK_FAIL;

        // Stays TASK_FAIL unless every step up to and including the status check succeeds.
        int result = TASK_FAIL;

        String authorization = new SecurePreferencesManager(activity.get()).getAuthCode();

        HttpsURLConnection connection = null;
        try {
            try {
                // The multi-argument URI constructor quotes characters that are illegal in the
                // path or query; for example path message/response gives /api/message/response.
                URI uri = new URI("https", ServerConfig.host, "/api/" + path, query, null);

                connection = (HttpsURLConnection) uri.toURL().openConnection();

                connection.setRequestMethod("POST");
                // Timeouts are in milliseconds: 15 * 1000 is 15 seconds for connecting and for
                // each read.
                connection.setConnectTimeout(15 * 1000);
                connection.setReadTimeout(15 * 1000);

                if (authorization != null) {
                    connection.setRequestProperty("Authorization", "Bearer " + authorization);
                }

                if (body != null) {
                    HttpTask.RawBody raw = new HttpTask.RawBody(jsonAsBytes(body), "application/json");

                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", raw.contentType);
                    // Length is the UTF-8 byte count, not the character count; a body containing é
                    // counts two bytes for it.
                    connection.setRequestProperty("Content-Length", "" + raw.data.length);

                    try (OutputStream stream = connection.getOutputStream()) {
                        stream.write(raw.data);
                    }
                }

                // Sends the request if it has not been sent yet and blocks until the status line
                // arrives.
                int statusCode = connection.getResponseCode();

                // Only exactly 200 counts as success; other 2xx codes such as 204 are treated as
                // failures.
                if (statusCode != HttpsURLConnection.HTTP_OK)
                    throw new HttpStatusException(
                            statusCode,
                            String.format("Unsuccessful HTTP status code: %d: %s", statusCode, readErrorStream(connection)));

                result = TASK_SUCCESSFUL;
            } catch (Exception e) {
                Log.e("Message API Task", e.toString());
            }
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }
}
