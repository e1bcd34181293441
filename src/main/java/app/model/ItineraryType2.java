package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

import util.JsonFields;

/**
 * Realm-stored itinerary type (flight, hotel, ...), keyed by its id.
 */
public class ItineraryType2 extends RealmObject {

    @PrimaryKey
    private String itineraryTypeId;
    private String itineraryTypeName;

    /**
     * Realm needs a public no-argument constructor.
     */
    public ItineraryType2() {
    }

    public ItineraryType2(JSONObject jobj) {
        itineraryTypeId = JsonFields.getString(jobj, "itineraryTypeId");
        itineraryTypeName = JsonFields.getString(jobj, "itineraryTypeName");
    }

    public String getItineraryTypeId() {
        return itineraryTypeId;
    }

    public String getItineraryTypeName() {
        return itineraryTypeName;
    }

    /**
     * The display name, which is the type name.
     */
    public String getName() {
        return itineraryTypeName;
    }
}
