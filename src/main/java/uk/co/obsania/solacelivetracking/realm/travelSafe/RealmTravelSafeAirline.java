/*
 * Builds an airline's stored safety record from a JSON object that nests the airline under
 * "airline" and holds "safety_measures" and "info_source" alongside it. Airline fields come from
 * the nested object, each measure is parsed into its own object, and the source becomes a document
 * with a name and a URL.
 */
package uk.co.obsania.solacelivetracking.realm.travelSafe;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealmTravelSafeAirline extends RealmObject {
    @PrimaryKey
    private String id;
    private String name;
    private String iataCode;
    private RealmTravelSafeDocument document;
    private RealmList<RealmTravelSafeSafetyMeasure> safetyMeasures;

    public RealmTravelSafeAirline() { }

    public RealmTravelSafeAirline(JSONObject jsonObject) throws JSONException {
        // optJSONObject gives null when "airline" is missing or not an object, and then id, name
        // and iataCode all stay null.
        JSONObject json = jsonObject.optJSONObject("airline");

        if (json != null) {
            id = UUID.randomUUID().toString();
            name = JsonUtil.optString(json, "name");
            iataCode = JsonUtil.optString(json, "iata_code");
        }

        // The list is always created, so getSafetyMeasures returns an empty list, not null, when
        // "safety_measures" is missing.
        safetyMeasures = new RealmList<>();

        JSONArray array = jsonObject.optJSONArray("safety_measures");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                safetyMeasures.add(new RealmTravelSafeSafetyMeasure(array.getJSONObject(i)));
            }
        }

        if (!jsonObject.isNull("info_source")) {
            JSONObject infoSource = jsonObject.getJSONObject("info_source");
            // org.json optString gives an empty string for a missing name or url; the two-argument
            // constructor leaves downloadUrl null.
            document = new RealmTravelSafeDocument(infoSource.optString("name"), infoSource.optString("url"));
        }
    }

    public String getName() {
        return name;
    }

    public String getIataCode() {
        return iataCode;
    }

    public RealmList<RealmTravelSafeSafetyMeasure> getSafetyMeasures() {
        return safetyMeasures;
    }

    public RealmTravelSafeDocument getDocument() {
        return document;
    }
}
