/*
 * Stores one custom button's display settings in Realm: its functionality, title, icon, colours,
 * SOS flag and sort order. The JSON constructor assigns a new random UUID as the key instead of
 * reading one from the payload, so importing the same JSON twice makes two distinct records.
 * getPrimaryKey and getPrimaryKeyName expose the key value and its field name without naming this
 * class's fields directly.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmCustomButton extends RealmObject {

    // ------ ATTRIBUTES ------ //

    @PrimaryKey
    private String customButtonId;
    private String functionality;
    private String title;
    private String iconId;
    private String backgroundColor;
    private String tintColor;
    /**
     * True marks the button as the SOS button.
     */
    private boolean sosButton;
    /**
     * Position of the button among the others.
     */
    private int sortOrder;

    // ------ CONSTRUCTORS ------ //

    public RealmCustomButton() {
    }

    /**
     * The string fields go through JsonUtil.optString, while the SOS flag and sort order use the
     * strict org.json getters.
     */
    public RealmCustomButton(JSONObject button) throws JSONException {
        setCustomButtonId(UUID.randomUUID().toString());
        setFunctionality(JsonUtil.optString(button, "functionality"));
        setTitle(JsonUtil.optString(button, "title"));
        setIconId(JsonUtil.optString(button, "iconId"));
        setBackgroundColor(JsonUtil.optString(button, "backgroundColor"));
        setTintColor(JsonUtil.optString(button, "tintColor"));
        // getBoolean and getInt throw JSONException when the key is missing or its value cannot be
        // converted, so either field can make the whole construction fail.
        setSosButton(button.getBoolean("sosButton"));
        setSortOrder(button.getInt("sortOrder"));
    }

    // ------ GETTERS AND SETTERS ------ //

    public Object getPrimaryKey() {
        return getCustomButtonId();
    }

    public String getPrimaryKeyName() {
        // Must match the field name exactly, since string-based Realm queries resolve the key by
        // this name.
        return "customButtonId";
    }

    public String getCustomButtonId() {
        return customButtonId;
    }

    public void setCustomButtonId(String customButtonId) {
        this.customButtonId = customButtonId;
    }

    public String getFunctionality() {
        return functionality;
    }

    public void setFunctionality(String functionality) {
        this.functionality = functionality;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTintColor() {
        return tintColor;
    }

    public void setTintColor(String tintColor) {
        this.tintColor = tintColor;
    }

    public boolean isSosButton() {
        return sosButton;
    }

    public void setSosButton(boolean sosButton) {
        this.sosButton = sosButton;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
