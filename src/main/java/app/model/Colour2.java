/*
 * Holds one named colour that Realm stores, keyed by colourId, as separate red, green and blue
 * integer channels filled from a JSON object.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonFields;

public class Colour2 extends RealmObject {

    @PrimaryKey
    private String colourId;
    private  String colourName;
    private int red;
    private int green;
    private int blue;

    public Colour2() {
    }

    /**
     * The JSON keys carry a "colour" prefix, such as "colourRed", that the field names drop.
     * getInt throws JSONException when a channel is missing or cannot be read as an integer.
     * Channel values are stored as received, with no clamping to any range.
     */
    public Colour2(JSONObject jobj) throws JSONException {
        setColourId(JsonFields.getString(jobj, "colourId"));
        setColourName(JsonFields.getString(jobj, "colourName"));
        setRed(jobj.getInt("colourRed"));
        setGreen(jobj.getInt("colourGreen"));
        setBlue(jobj.getInt("colourBlue"));
    }

    public int getBlue() {
        return blue;
    }

    public int getGreen() {
        return green;
    }

    public String getColourId() {
        return colourId;
    }

    public String getColourName() {
        return colourName;
    }

    public int getRed() {
        return red;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public void setColourId(String colourId) {
        this.colourId = colourId;
    }

    public void setColourName(String colourName) {
        this.colourName = colourName;
    }

    public void setRed(int red) {
        this.red = red;
    }

}
