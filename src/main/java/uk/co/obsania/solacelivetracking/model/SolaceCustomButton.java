/*
 * Describes one configurable button parsed from JSON: title, icon id, functionality, two colours,
 * an SOS flag and a sort order. Each parse assigns a fresh random UUID as the button id, so the id
 * belongs to this object and is not taken from the JSON. Setters let callers change any field
 * afterwards.
 */
package uk.co.obsania.solacelivetracking.model;

import java.util.UUID;

import util.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

public class SolaceCustomButton {

    private String customButtonId;
    private String title;
    private String iconId;
    private String functionality;
    private String backgroundColor;
    private String tintColor;
    private boolean sosButton;
    private int sortOrder;

    public SolaceCustomButton() {
    }

    public SolaceCustomButton(JSONObject json) throws JSONException {
        // A new random id on every parse means parsing the same JSON twice yields two buttons with
        // different ids.
        customButtonId = UUID.randomUUID().toString();
        functionality = JsonFields.getString(json, "functionality");
        // Turns the literal text "null" into a real null, so that string counts as no value. The
        // same check follows for title and iconId.
        if (functionality != null && functionality.equals("null")) {
            functionality = null;
        }
        title = JsonFields.getString(json, "title");
        if (title != null && title.equals("null")) {
            title = null;
        }
        iconId = JsonFields.getString(json, "iconId");
        if (iconId != null && iconId.equals("null")) {
            iconId = null;
        }
        // The colours are kept exactly as read, without the "null"-text check applied to the three
        // fields above.
        backgroundColor = JsonFields.getString(json, "backgroundColor");
        tintColor = JsonFields.getString(json, "tintColor");
        // sosButton and sortOrder use the strict org.json getters, so a missing or unconvertible
        // value throws JSONException out of the constructor.
        sosButton = json.getBoolean("sosButton");
        sortOrder = json.getInt("sortOrder");
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getCustomButtonId() {
        return customButtonId;
    }

    public String getFunctionality() {
        return functionality;
    }

    public String getIconId() {
        return iconId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getTintColor() {
        return tintColor;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSosButton() {
        return sosButton;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setCustomButtonId(String customButtonId) {
        this.customButtonId = customButtonId;
    }

    public void setFunctionality(String functionality) {
        this.functionality = functionality;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSosButton(boolean sosButton) {
        this.sosButton = sosButton;
    }

    public void setTintColor(String tintColor) {
        this.tintColor = tintColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
