/*
 * Stores an itinerary type's id and name as a Realm record keyed by itineraryTypeId, built from an
 * ItineraryType model object, from server JSON, or empty for Realm. Both filling constructors set
 * the same two fields, so a record looks the same whichever source it came from.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.ItineraryType;

public class RealmItineraryType extends RealmObject {

    @PrimaryKey
    private String itineraryTypeId;
    private String itineraryTypeName;

    public RealmItineraryType() {
        // Empty for reflection
    }

    /**
     * Copies the model's two values as they are; a null ItineraryType argument throws a
     * NullPointerException at the first getter call.
     */
    public RealmItineraryType(ItineraryType serverObject) {
        // Builds realm objects from pojo
        setItineraryTypeId(serverObject.getItineraryTypeId());
        setItineraryTypeName(serverObject.getItineraryTypeName());
    }

    public RealmItineraryType(JSONObject serverObject) throws JSONException {
        // Builds realm objects from json objects
        setItineraryTypeId(JsonUtil.optString(serverObject, "itineraryTypeId"));
        setItineraryTypeName(JsonUtil.optString(serverObject, "itineraryTypeName"));
    }

    public Object getPrimaryKey() {
        return getItineraryTypeId();
    }

    public String getItineraryTypeId() {
        return itineraryTypeId;
    }

    public void setItineraryTypeId(String itineraryTypeId) {
        this.itineraryTypeId = itineraryTypeId;
    }

    public String getItineraryTypeName() {
        return itineraryTypeName;
    }

    public void setItineraryTypeName(String itineraryTypeName) {
        this.itineraryTypeName = itineraryTypeName;
    }

    public String getPrimaryKeyName() {
        return "itineraryTypeId";
    }
}
