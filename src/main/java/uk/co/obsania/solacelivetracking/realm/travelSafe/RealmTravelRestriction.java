/*
 * Builds a stored travel restriction between an origin and a destination country from one JSON
 * object. Each field is filled only when its key is present and not JSON null, so missing keys
 * leave that field null. Nested objects are handed to the country, requirement and source-info
 * constructors, and the source info is tagged with "restriction" once built. The getters only read
 * back what the constructor parsed.
 */
package uk.co.obsania.solacelivetracking.realm.travelSafe;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmTravelRestriction extends RealmObject {
    @PrimaryKey
    private String id;
    private RealmTravelSafeCountry origin;
    private RealmTravelSafeCountry destination;
    private String authorizationStatus;
    private String summary;
    private String details;
    private String startDate;
    private String updatedAt;
    private RealmList<RealmTravelSafeRequirement> travelSafeRequirements;
    private RealmTravelSafeSourceInfo travelSafeSourceInfo;

    public RealmTravelRestriction() { }

    /**
     * Throws JSONException when origin, destination, requirements or info_source is present but
     * not of the expected JSON type.
     */
    public RealmTravelRestriction(JSONObject json) throws JSONException {
        // A new random UUID is made on each call, so parsing the same JSON twice gives two objects
        // with different primary keys.
        id = UUID.randomUUID().toString();

        if (!json.isNull("origin")) {
            origin = new RealmTravelSafeCountry(json.getJSONObject("origin"));
        }

        if (!json.isNull("destination")) {
            destination = new RealmTravelSafeCountry(json.getJSONObject("destination"));
        }

        if (!json.isNull(("authorization_status"))) {
            authorizationStatus = JsonUtil.optString(json, "authorization_status");
        }

        if (!json.isNull("summary")) {
            summary = JsonUtil.optString(json, "summary");
        }

        if (!json.isNull("details")) {
            details = JsonUtil.optString(json, "details");
        }

        if (!json.isNull(("start_date"))) {
            startDate = JsonUtil.optString(json, "start_date");
        }

        if (!json.isNull("updated_at")) {
            updatedAt = JsonUtil.optString(json, "updated_at");
        }

        // When requirements is absent or null the list stays null, so getTravelSafeRequirements
        // can return null rather than an empty list.
        if (!json.isNull("requirements")) {
            travelSafeRequirements = new RealmList<>();
            // The array is fetched again on each pass; an element that is not an object makes
            // getJSONObject throw and stops the whole parse.
            for (int r = 0; r < json.getJSONArray("requirements").length(); r++) {
                JSONObject jsonObject = json.getJSONArray("requirements").getJSONObject(r);
                travelSafeRequirements.add(new RealmTravelSafeRequirement(jsonObject));
            }
        }
        //type: restriction
        if (!json.isNull(("info_source"))) {
            // The type is set after construction because the source-info constructor does not
            // receive it; here every restriction's source is marked "restriction".
            travelSafeSourceInfo = new RealmTravelSafeSourceInfo(json.getJSONObject(("info_source")));
            travelSafeSourceInfo.setType("restriction");
        }
    }

    public RealmTravelSafeCountry getOrigin() {
        return origin;
    }

    public RealmTravelSafeCountry getDestination() {
        return destination;
    }

    public String getAuthorizationStatus() {
        return authorizationStatus;
    }

    public String getSummary() {
        return summary;
    }

    public String getDetails() {
        return details;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Hands back the stored RealmList itself, typed as List.
     */
    public List<RealmTravelSafeRequirement> getTravelSafeRequirements() {
        return travelSafeRequirements;
    }

    public RealmTravelSafeSourceInfo getTravelSafeSourceInfo() {
        return travelSafeSourceInfo;
    }
}
