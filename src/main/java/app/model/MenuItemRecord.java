package app.model;

import io.realm.RealmObject;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonFields;

/**
 * Realm-persisted menu entry, holding display settings and a sort position.
 */
public class MenuItemRecord extends RealmObject
{
    private String itemId;
    private String functionality;
    private String title;
    private String iconId;
    private String backgroundColor;
    private String tintColor;
    private boolean sosButton;
    private int sortOrder;

    public String getBackgroundColor()
    {
        return C3();
    }

    public String getFunctionality()
    {
        return W1();
    }

    public String getIconId()
    {
        return b0();
    }

    public String getTintColor()
    {
        return a4();
    }

    public String getTitle()
    {
        return Z();
    }

    public boolean isSosButton()
    {
        return l2();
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
        // itemId is never read from JSON. Each construction draws a fresh random UUID, so parsing
        // the same payload twice yields two items with different ids.
        setItemId(UUID.randomUUID().toString());
        setFunctionality(JsonFields.getString(json, "functionality"));
        setTitle(JsonFields.getString(json, "title"));
        setIconId(JsonFields.getString(json, "iconId"));
        setBackgroundColor(JsonFields.getString(json, "backgroundColor"));
        setTintColor(JsonFields.getString(json, "tintColor"));
        // sosButton and sortOrder are required: getBoolean and getInt throw JSONException when the
        // key is missing or cannot be converted. getInt turns 3.9 into 3.
        setSosButton(json.getBoolean("sosButton"));
        setSortOrder(json.getInt("sortOrder"));
    }

    public MenuItemRecord() {}

    /*
    The following methods are required for the realm database operations to function
    correctly via this implementation of the m2_2 interface.
    */
    public String V3() {
        // This accessor is the only way to read itemId; no public getter wraps it.
        return itemId;
    }

    public String W1() {
        return this.functionality;
    }

    public String b0() {
        return this.iconId;
    }

    public String a4() {
        return this.tintColor;
    }

    public String Z() {
        return this.title;
    }

    public String C3() {
        return this.backgroundColor;
    }

    public boolean l2() {
        return this.sosButton;
    }

    public int Y0() {
        return this.sortOrder;
    }
}
