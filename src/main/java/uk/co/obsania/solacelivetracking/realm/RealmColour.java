package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realm database representation of a Solace Live Tracking colour
 */
public class RealmColour extends RealmObject {
    /* Private Fields */
    @PrimaryKey
    private String colourId;
    private String colourName;
    /**
     * Components are stored exactly as given; nothing in this class clamps them to a range.
     */
    private int colourRed;
    private int colourGreen;
    private int colourBlue;

    /* Constructor */
    public RealmColour() {}

    /**
     * Constructs a Realm Colour object from a JSON response
     *
     * @param json Object to convert
     * @throws JSONException
     */
    public RealmColour(JSONObject json) throws JSONException {
        // colourId is the primary key, so Realm keeps at most one stored colour per id value.
        setColourId(JsonUtil.optString(json, "colourId"));
        setColourName(JsonUtil.optString(json, "colourName"));
        // getInt throws JSONException when a component is missing or not numeric, so a colour
        // without all three components fails the whole constructor.
        setColourRed(json.getInt("colourRed"));
        setColourGreen(json.getInt("colourGreen"));
        setColourBlue(json.getInt("colourBlue"));
    }

    /**
     * Constructs a Realm Colour object with given values
     *
     * @param colourId    GUID for this colour
     * @param colourName  App name for this colour
     * @param colourRed   Red component of colour
     * @param colourGreen Green component of colour
     * @param colourBlue  Blue component of colour
     */
    public RealmColour(String colourId, String colourName, int colourRed, int colourGreen,
                       int colourBlue) {
        // Values are assigned unchecked, as in the JSON constructor, and the caller chooses the
        // primary key.
        this.setColourId(colourId);
        this.setColourName(colourName);
        this.setColourRed(colourRed);
        this.setColourGreen(colourGreen);
        this.setColourBlue(colourBlue);
    }

    /* Public Methods */
    public String getColourId() {
        return colourId;
    }

    public void setColourId(String colourId) {
        this.colourId = colourId;
    }

    public String getColourName() {
        return colourName;
    }

    public void setColourName(String colourName) {
        this.colourName = colourName;
    }

    public int getColourRed() {
        return colourRed;
    }

    public void setColourRed(int colourRed) {
        this.colourRed = colourRed;
    }

    public int getColourGreen() {
        return colourGreen;
    }

    public void setColourGreen(int colourGreen) {
        this.colourGreen = colourGreen;
    }

    public int getColourBlue() {
        return colourBlue;
    }

    public void setColourBlue(int colourBlue) {
        this.colourBlue = colourBlue;
    }
}
