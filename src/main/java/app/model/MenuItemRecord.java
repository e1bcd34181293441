/*
 * Describes one menu entry, with its display and ordering settings, as a Realm record parsed from
 * server JSON. The JSON constructor assigns a fresh random item id, and getters read through the
 * realmGet$ accessors.
 */
package app.model;

import io.realm.RealmObject;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonFields;

public class MenuItemRecord extends RealmObject
{
    private String itemId;
    private String functionality;
    private String title;
    private String iconId;
    private String backgroundColor;
    private String tintColor;
    private boolean sosButton;
    /**
     * Read only through realmGet$sortOrder; the class itself neither sorts by it nor checks its
     * value.
     */
    private int sortOrder;

    public String getBackgroundColor()
    {
        return realmGet$backgroundColor();
    }

    public String getFunctionality()
    {
        return realmGet$functionality();
    }

    public String getIconId()
    {
        return realmGet$iconId();
    }

    public String getTintColor()
    {
        return realmGet$tintColor();
    }

    public String getTitle()
    {
        return realmGet$title();
    }

    public boolean isSosButton()
    {
        return realmGet$sosButton();
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public void setItemId(String itemId)
    {
        this.itemId = itemId;
    }

    public void setFunctionality(String functionality)
    {
        this.functionality = functionality;
    }

    public void setIconId(String iconId)
    {
        this.iconId = iconId;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public void setSosButton(boolean sosButton)
    {
        this.sosButton = sosButton;
    }

    public void setTintColor(String tintColor)
    {
        this.tintColor = tintColor;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    // NON-ORM CONSTRUCTOR
    public MenuItemRecord(JSONObject json) throws JSONException
    {
        // The id is generated here, so it never matches anything in the source JSON.
        setItemId(UUID.randomUUID().toString());
        setFunctionality(JsonFields.getString(json, "functionality"));
        setTitle(JsonFields.getString(json, "title"));
        setIconId(JsonFields.getString(json, "iconId"));
        setBackgroundColor(JsonFields.getString(json, "backgroundColor"));
        setTintColor(JsonFields.getString(json, "tintColor"));
        // getBoolean and getInt throw JSONException when sosButton or sortOrder is missing or
        // can't be converted. Those two keys are required, while the string keys are left to
        // JsonFields.
        setSosButton(json.getBoolean("sosButton"));
        setSortOrder(json.getInt("sortOrder"));
    }

    /**
     * No-argument constructor for Realm's use. It leaves the strings null, the flag false and the
     * order zero.
     */
    public MenuItemRecord() {}

    /*
    The following methods are required for the realm database operations to function
    correctly via Realm's generated proxy interface.
    */
    public String realmGet$itemId() {
        return itemId;
    }

    public String realmGet$functionality() {
        return this.functionality;
    }

    public String realmGet$iconId() {
        return this.iconId;
    }

    public String realmGet$tintColor() {
        return this.tintColor;
    }

    public String realmGet$title() {
        return this.title;
    }

    public String realmGet$backgroundColor() {
        return this.backgroundColor;
    }

    public boolean realmGet$sosButton() {
        return this.sosButton;
    }

    public int realmGet$sortOrder() {
        return this.sortOrder;
    }
}
