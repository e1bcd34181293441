/*
 * Holds an itinerary type's id and name, built empty, from a JSON object through JsonFields, or
 * from a stored ItineraryType2 record. Unlike ItineraryStatus, it is a plain object, not a Realm
 * one.
 */
package uk.co.obsania.solacelivetracking.model;

import org.json.JSONObject;

import app.model.ItineraryType2;
import util.JsonFields;

public class ItineraryType {
    private String itineraryTypeId;
    private String itineraryTypeName;

    public ItineraryType() {
    }

    public ItineraryType(JSONObject jsonObject) {
        itineraryTypeId = JsonFields.getString(jsonObject, "itineraryTypeId");
        itineraryTypeName = JsonFields.getString(jsonObject, "itineraryTypeName");
    }

    /**
     * Copies both fields from the record, so the JSON path and the record path give the same
     * shape.
     */
    public ItineraryType(ItineraryType2 itineraryTypeRecord) {
        this.itineraryTypeId = itineraryTypeRecord.getItineraryTypeId();
        this.itineraryTypeName = itineraryTypeRecord.getItineraryTypeName();
    }

    public String getItineraryTypeId() {
        return itineraryTypeId;
    }

    public String getItineraryTypeName() {
        return itineraryTypeName;
    }

    public void setItineraryTypeId(String itineraryTypeId) {
        this.itineraryTypeId = itineraryTypeId;
    }

    public void setItineraryTypeName(String itineraryTypeName) {
        this.itineraryTypeName = itineraryTypeName;
    }
}
