/*
 * Keeps an itinerary status, an id and a display name, as a Realm record keyed by
 * itineraryStatusId, built from a server JSON object or left empty by the no-argument constructor
 * for Realm.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmItineraryStatus extends RealmObject {

    @PrimaryKey
    private String itineraryStatusId;
    private String itineraryStatusName;

    public RealmItineraryStatus() {
        // Empty for reflection
    }

    public RealmItineraryStatus(JSONObject serverObject) throws JSONException {
        // Builds realm objects from json objects
        setItineraryStatusId(JsonUtil.optString(serverObject, "itineraryStatusId"));
        setItineraryStatusName(JsonUtil.optString(serverObject, "itineraryStatusName"));
    }

    /**
     * Paired with getPrimaryKeyName: one gives the key's value, the other its field name, which
     * must stay "itineraryStatusId" to match the annotated field.
     */
    public Object getPrimaryKey() {
        return getItineraryStatusId();
    }

    public String getItineraryStatusId() {
        return itineraryStatusId;
    }

    public void setItineraryStatusId(String itineraryStatusId) {
        this.itineraryStatusId = itineraryStatusId;
    }

    public String getItineraryStatusName() {
        return itineraryStatusName;
    }

    public void setItineraryStatusName(String itineraryStatusName) {
        this.itineraryStatusName = itineraryStatusName;
    }

    public String getPrimaryKeyName() {
        return "itineraryStatusId";
    }
}
