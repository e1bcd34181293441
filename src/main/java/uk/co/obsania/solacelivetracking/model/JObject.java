/*
 * Contract for types that load their fields from, and write them into, a caller-supplied
 * JSONObject.
 */
package uk.co.obsania.solacelivetracking.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface JObject {
    void readJSONObject(JSONObject jsonObject) throws JSONException;

    void writeJSONObject(JSONObject jsonObject) throws JSONException;
}
