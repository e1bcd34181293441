/*
 * Reads an HTTPS API response body as one JSON object and hands it to the subclass through
 * readJson. The constructors choose how the base class builds the request URI: either on the
 * configured server host under /api with the stored auth code, or on a given authority with the
 * path used as is. readInputStream joins the body text, parses it and turns parse failures into
 * ApiReadException.
 */
package uk.co.obsania.solacelivetracking.api.task;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalverex.android.task.ApiReadException;

import uk.co.obsania.solacelivetracking.SecurePreferencesManager;

public abstract class JsonApiAsyncTask extends SolaceApiTask {
    private final SecurePreferencesManager securePreferencesManager;

    /**
     * Constructs a new instance for the specified path and query.
     */
    public JsonApiAsyncTask(Context context, String path, String query) {
        // The base constructor prefixes the path with /api/ and sets the stored auth code as the
        // authorization.
        super(new SecurePreferencesManager(context).getAuthCode(), path, query);

        securePreferencesManager = new SecurePreferencesManager(context);
    }

    /**
     * Constructs a new instance for the specified path and query.
     */
    public JsonApiAsyncTask(Context context, String authority, String path, String query) {
        // No /api prefix and no authorization are applied here, so the path must already be
        // absolute or the URI build fails with IllegalArgumentException.
        super("https", authority, path, query);

        securePreferencesManager = new SecurePreferencesManager(context);
    }

    /**
     * Reads JSON as Java bean.
     */
    protected abstract void readJson(JSONObject json) throws JSONException;

    /**
     * Parse as JSON.
     */
    @Override
    protected void readInputStream(HttpsURLConnection connection, InputStream stream)
            throws ApiReadException, IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null)
                builder.append(line);

            try {
                // An empty body yields null rather than an error, so readJson implementations must
                // accept null.
                JSONObject json = builder.length() == 0 ? null : new JSONObject(builder.toString());

                readJson(json);
            } catch (JSONException e) {
                throw new ApiReadException("JSON read failed", e);
            }
        }
    }
}
