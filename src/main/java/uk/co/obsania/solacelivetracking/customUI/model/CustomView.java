/*
 * Base for the custom UI models: holds a functionality identifier and a background colour. It
 * defines the ways subclasses serialize: hand-built key:value text from asJSONString,
 * writeToJSONObject and readJSONObject through org.json, and readObject from a stored
 * RealmCustomButton. Subclasses call these versions first and then add their own fields. toString
 * returns the asJSONString text.
 */
package uk.co.obsania.solacelivetracking.customUI.model;

import com.jalverex.android.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.customUI.CustomUIJSONUtil;
import uk.co.obsania.solacelivetracking.customUI.JSONElement;
import uk.co.obsania.solacelivetracking.realm.RealmCustomButton;

public class CustomView implements JSONElement {
    private static final String BACKGROUND_COLOUR_JSON = "backgroundColour";

    /**
     * Package-visible so CustomButton can read the functionality when it picks a default title and
     * icon.
     */
    static final String FUNCTIONALITY_IDENTIFIER_JSON = "functionalityIdentifier";

    protected String functionalityIdentifier = null;
    protected String backgroundColour = null;

    public String getFunctionalityIdentifier() {
        return functionalityIdentifier;
    }

    public void setFunctionalityIdentifier(String functionalityIdentifier) {
        this.functionalityIdentifier = functionalityIdentifier;
    }

    public String getBackgroundColour() {
        return backgroundColour;
    }

    public void setBackgroundColour(String backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    public String asJSONString() {
        // Keys are unquoted and values are quoted or a bare null. For example, with no identifier
        // and colour "FF0000", the text is functionalityIdentifier:null,backgroundColour:"FF0000".
        return FUNCTIONALITY_IDENTIFIER_JSON + ":" + CustomUIJSONUtil.jsonStringField(functionalityIdentifier) + "," +
               BACKGROUND_COLOUR_JSON + ":" + CustomUIJSONUtil.jsonStringField(backgroundColour);
    }

    @Override
    public void writeToJSONObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put(FUNCTIONALITY_IDENTIFIER_JSON, functionalityIdentifier);
        jsonObject.put(BACKGROUND_COLOUR_JSON, backgroundColour);
    }

    @Override
    public void readJSONObject(JSONObject jsonObject) throws JSONException {
        functionalityIdentifier = JsonUtil.optString(jsonObject, FUNCTIONALITY_IDENTIFIER_JSON);
        backgroundColour = JsonUtil.optString(jsonObject, BACKGROUND_COLOUR_JSON);
    }

    public void readObject(RealmCustomButton customButton) {
        functionalityIdentifier = customButton.getFunctionality();
        // The stored background colour maps straight onto this field; subclasses then read their
        // own fields from the same row.
        backgroundColour = customButton.getBackgroundColor();
    }

    @Override
    public String toString() {
        return asJSONString();
    }
}
