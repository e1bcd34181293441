/*
 * Reads an HTTPS API response body as one JSON array and passes it to the subclass's readJson.
 * Requests go to the configured server host under /api, with the auth code either read from secure
 * preferences or given directly.
 */
package uk.co.obsania.solacelivetracking.api.task;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

import com.jalverex.android.task.ApiReadException;

public abstract class JsonArrayApiAsyncTask extends SolaceApiTask {
    /**
     * Constructs a new instance for the specified path and query.
     */
    public JsonArrayApiAsyncTask(Context context, String path, String query) {
        super(context, path, query);
    }

    /**
     * Constructs a new instance for the specified path and query.
     */
    public JsonArrayApiAsyncTask(String authorization, String path, String query) {
        super(authorization, path, query);
    }

    /**
     * Reads JSON as Java bean.
     */
    protected abstract void readJson(JSONArray json) throws JSONException;

    /**
     * Parse as JSON.
     */
    @Override
    protected void readInputStream(HttpsURLConnection connection, InputStream stream)
            throws ApiReadException, IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
            StringBuilder builder = new StringBuilder();

            String line;
            // readLine drops line terminators, so lines are joined without separators; JSON treats
            // them as whitespace between tokens.
            while ((line = reader.readLine()) != null)
                builder.append(line);

            try {
                // Unlike the object variant, an empty body is not mapped to null: parsing an empty
                // string throws JSONException, which becomes ApiReadException.
                JSONArray json = new JSONArray(builder.toString());

                readJson(json);
            } catch (JSONException e) {
                throw new ApiReadException("JSON read failed", e);
            }
        }
    }
}
