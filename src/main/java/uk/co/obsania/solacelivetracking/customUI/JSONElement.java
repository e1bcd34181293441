/*
 * Contract for models that copy their fields into and out of an org.json JSONObject that the
 * caller creates and passes in.
 */
package uk.co.obsania.solacelivetracking.customUI;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONElement {

    void writeToJSONObject(JSONObject jsonObject) throws JSONException;

    void readJSONObject(JSONObject jsonObject) throws JSONException;

}
