/*
 * Performs one authorized HTTPS GET against the server's /api path as a Callable and hands the
 * parsed JSON body to a subclass. call builds the URI from the sub-path and optional query,
 * rejects non-2xx statuses with HttpStatusException, reads the whole body and dispatches to the
 * readJson overload for an object or an array. Failures are printed and returned rather than
 * thrown, so a null result means success. isRunning is true while call executes.
 */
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

import uk.co.obsania.solacelivetracking.ServerConfig;
import uk.co.obsania.solacelivetracking.SecurePreferencesManager;

public abstract class JsonApiTask implements Callable<Exception> {

    /**
     * Set at the start of call and cleared in its finally block.
     */
    protected boolean isRunning;

    private String mAuthorizationKey;

    private final String API_ENCODING = "UTF-8";
    private final String mSubPath;

    private String mQuery;

    public JsonApiTask(Context context, String subPath) {
        mSubPath = subPath;
        // The stored auth code is read once, at construction; later changes need
        // setAuthorizationKey.
        mAuthorizationKey = new SecurePreferencesManager(context).getAuthCode();
    }

    public JsonApiTask(Context context, String subPath, String authorizationKey) {
        mSubPath = subPath;
        mAuthorizationKey = authorizationKey;
    }

    private URI constructURI(final String path, final String query) {
        try {
            // For example, path "items" and query "page=2" give /api/items?page=2 on the
            // configured host; a null query adds no '?', and this constructor quotes characters
            // that are illegal in a URI.
            return new URI("https", ServerConfig.host, String.format("/api/%s", path), query, null);
        } catch (URISyntaxException e) {
            // Rethrown unchecked; inside call it is caught and returned like any other failure.
            throw new IllegalArgumentException("Invalid query: " + query, e);
        }
    }

    private static boolean isSuccessfulStatusCode(final int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    private void readInputStream(InputStream inputStream) throws ApiReadException, IOException {
        try (BufferedReader inputStreamReader = new BufferedReader(
                new InputStreamReader(inputStream, API_ENCODING))) {
            StringBuilder jsonData = new StringBuilder();
            String line;
            // readLine strips line breaks, so lines are joined without separators; whitespace
            // between JSON tokens can be dropped this way without changing the value.
            while ((line = inputStreamReader.readLine()) != null) {
                jsonData.append(line);
            }
            // An empty body calls neither readJson overload and still counts as success.
            if (jsonData.length() == 0) {
                return;
            }
            try {
                // The first character picks the overload: '{' means an object and anything else is
                // parsed as an array, so e.g. a body starting with a space goes to JSONArray and
                // an invalid array becomes an ApiReadException.
                if (jsonData.toString().charAt(0) == '{') {
                    readJson(new JSONObject(jsonData.toString()));
                } else {
                    readJson(new JSONArray(jsonData.toString()));
                }
            } catch (JSONException e) {
                throw new ApiReadException("JSON read failed", e);
            }
        }
    }

    public Exception call() throws IOException {
        InputStream inputStream = null;
        HttpsURLConnection httpConnection = null;
        isRunning = true;
        try {
            final URI uri = constructURI(mSubPath, mQuery);
            httpConnection = (HttpsURLConnection) uri.toURL().openConnection();
            httpConnection.setRequestMethod("GET");
            httpConnection.setDoInput(true);
            httpConnection.setRequestProperty("Authorization", "Bearer " + mAuthorizationKey);
            httpConnection.setRequestProperty("Accept-Charset", "UTF-8");
            httpConnection.setRequestProperty("Accept", "application/json");
            httpConnection.setDoOutput(false);
            httpConnection.connect();

            final int httpStatusCode = httpConnection.getResponseCode();
            if (!isSuccessfulStatusCode(httpStatusCode))
            {
                throw new HttpStatusException(httpStatusCode,
                        "Unsuccessful HTTP communication: " + httpStatusCode);
            }

            inputStream = httpConnection.getInputStream();

            readInputStream(inputStream);

        } catch (Exception e) {
            // Every exception, including HttpStatusException and ApiReadException, is logged and
            // returned as the result instead of propagating.
            e.printStackTrace();
            return e;
        } finally {
            // The nested finally makes disconnect run even if close throws IOException, which then
            // propagates out of call as declared.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
            isRunning = false;
        }
        return null;
    }

    public boolean isRunning() {
        return isRunning;
    }

    protected abstract void readJson(JSONObject json);

    protected abstract void readJson(JSONArray json);

    public void setAuthorizationKey(String authorizationKey) {
        mAuthorizationKey = authorizationKey;
    }

    public void setQuery(String query) {
        mQuery = query;
    }
}
