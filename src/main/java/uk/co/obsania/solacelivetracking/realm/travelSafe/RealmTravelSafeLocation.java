/*
 * Holds a location parsed from JSON, with a name, a country code and a type, each read through
 * JsonUtil.optString.
 */
package uk.co.obsania.solacelivetracking.realm.travelSafe;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmTravelSafeLocation extends RealmObject {
    /**
     * The name is the primary key, so two locations with the same name share one key.
     */
    @PrimaryKey
    private String name;
    private String countryCode;
    private String type;
    public RealmTravelSafeLocation(){}
    public RealmTravelSafeLocation(JSONObject object) throws JSONException{
        name = JsonUtil.optString(object, "name");
        countryCode = JsonUtil.optString(object, "country_code");
        type = JsonUtil.optString(object, "country");
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getType() {
        return type;
    }

}
