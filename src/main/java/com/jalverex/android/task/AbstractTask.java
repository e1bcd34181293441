package com.jalverex.android.task;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.Constants;
import uk.co.obsania.solacelivetracking.SharedPreferencesManager;

/**
 * An abstract class implementation for:
 * <ul>
 * <li>Creating a URI for the API server using Constants</li>
 * <li>Reading data published by the API server</li>
 * </ul>
 * Uses the {@link Constants} defining the site info for the URL.
 * JSON read failures are reported as {@link ApiAsyncTaskException}.
 * Implementations must implement the {@link #readJson(JSONArray)} and {@link #readJson(JSONObject)}
 * to interpret the API server response.
 */
public abstract class AbstractTask implements Callable<Exception> {

    /**
     * Used both as the Accept-Charset value and to decode the response.
     */
    private final String API_ENCODING = "UTF-8";

    private final String mSubPath;
    private final String mAuthorizationKey;
    private String mQuery;

    protected boolean isRunning;

    public AbstractTask(Context context, String subPath) {
        mSubPath = subPath;
        // The auth code is read once here. Later changes in preferences are not seen by this task.
        mAuthorizationKey = new SharedPreferencesManager(context).loadAuthCode();
    }

    @Override
    public Exception call() throws Exception {
        this.isRunning = true;

        InputStream in = null;
        HttpsURLConnection urlConnection = null;

        try {
            // The multi-argument URI constructor percent-encodes illegal characters in each part.
            // A null query leaves out the '?' part.
            final URI uri = constructURI(mSubPath, mQuery);
            // The cast holds because the URI scheme is always https.
            urlConnection = (HttpsURLConnection) uri.toURL().openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Authorization", mAuthorizationKey);
            urlConnection.setRequestProperty("Accept-Charset", API_ENCODING);
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setDoOutput(false);
            urlConnection.connect();

            // Check if bad status code
            int status = urlConnection.getResponseCode();
            // A non-2xx status throws before the body is read. The catch below turns it into the
            // return value.
            if (!isSuccessfulStatusCode(status)) {
                throw new HttpStatusException(status, "Unsuccessful HTTP communication: " + status);
            }
            in = urlConnection.getInputStream();

            // Read response
            readInputStream(in);

        } catch (Exception e) {
            // Every failure is returned rather than thrown, so null means success. Only in.close()
            // in the finally block can throw out of call().
            e.printStackTrace();
            return e;

        } finally {
            this.isRunning = false;
            try {
                if (in != null) {
                    in.close();
                }
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        return null;
    }

    private URI constructURI(String subPath, String query) {
        try {
            // The path is "/api/" followed by subPath. For example, subPath "x" gives /api/x on
            // Constants.DOMAIN.
            return new URI("https", Constants.DOMAIN, "/api/" + subPath, query, null);

        } catch (URISyntaxException e) {
            // Should be known good
            throw new IllegalArgumentException("Invalid query: " + query, e);
        }

    }

    private void readInputStream(InputStream in) throws IOException, ApiAsyncTaskException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, API_ENCODING))) {
            // Build string until reader null
            StringBuilder builder = new StringBuilder();
            // readLine drops line terminators, so the body is joined without newlines. That is
            // harmless for JSON outside string values.
            for (String line = null; (line = reader.readLine()) != null; ) {
                builder.append(line);
            }
            if (builder.length() == 0) {
                return;
            }

            // Determine whether JSON object or array
            try {
                // Leading whitespace before '{' sends the body to the array parser.
                if(builder.toString().charAt(0) == '{') {
                    // JSON object
                    readJson(new JSONObject(builder.toString()));
                } else {
                    // JSON array
                    readJson(new JSONArray(builder.toString()));
                }
            } catch (JSONException e) {
                throw new ApiAsyncTaskException("JSON read failed", e);
            }
        }
    }

    /**
     * Interpret the given response.  Called only for successful (2xx) responses.
     *
     * @param jsonArray The JSON array response
     */
    protected abstract void readJson(JSONArray jsonArray);

    /**
     * Interpret the given response.  Called only for successful (2xx) responses.
     *
     * @param jsonObject The JSON object response
     */
    protected abstract void readJson(JSONObject jsonObject);

    public void setQuery(String query) {
        mQuery = query;
    }

    public boolean isRunning() {
        return this.isRunning;
    }

    private static boolean isSuccessfulStatusCode(int status) {
        // Accepts only 2xx codes. For example, 204 passes and 301 fails.
        return status >= HttpsURLConnection.HTTP_OK && status < 300;
    }
}
