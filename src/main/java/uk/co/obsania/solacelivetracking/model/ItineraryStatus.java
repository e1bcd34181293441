/*
 * Stores an itinerary status id and its display name as a Realm object, filled from a JSON object
 * or left empty for Realm to populate. itineraryStatusId is its primary key.
 */
package uk.co.obsania.solacelivetracking.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

import util.JsonFields;

public class ItineraryStatus extends RealmObject {
    /**
     * As Realm's primary key, this id is unique among stored statuses.
     */
    @PrimaryKey
    private String itineraryStatusId;
    private String itineraryStatusName;

    /**
     * Realm needs this public no-argument constructor to create instances itself.
     */
    public ItineraryStatus() {
    }

    public ItineraryStatus(JSONObject jsonObject) {
        itineraryStatusId = JsonFields.getString(jsonObject, "itineraryStatusId");
        itineraryStatusName = JsonFields.getString(jsonObject, "itineraryStatusName");
    }

    public String getItineraryStatusId() {
        return itineraryStatusId;
    }

    public String getItineraryStatusName() {
        return itineraryStatusName;
    }

    public void setItineraryStatusId(String itineraryStatusId) {
        this.itineraryStatusId = itineraryStatusId;
    }

    public void setItineraryStatusName(String itineraryStatusName) {
        this.itineraryStatusName = itineraryStatusName;
    }
}
