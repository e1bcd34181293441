/*
 * Stores a country read from JSON, keyed by its name, together with its country code and type. The
 * constructor only copies the three fields and the getters return them.
 */
package uk.co.obsania.solacelivetracking.realm.travelSafe;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class RealmTravelSafeCountry extends RealmObject {
    /**
     * The name is the primary key, so every country with the same name maps to the same key.
     */
    @PrimaryKey
    private String name;
    private String type;
    private String countryCode;

    public RealmTravelSafeCountry() { }

    public RealmTravelSafeCountry(JSONObject json) {
        name = JsonUtil.optString(json, "name");
        countryCode = JsonUtil.optString(json,"country_code");
        type = JsonUtil.optString(json, "type");
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() { return countryCode; }

    public String getType() {
        return type;
    }
}
