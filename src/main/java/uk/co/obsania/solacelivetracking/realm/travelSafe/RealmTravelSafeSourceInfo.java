/*
 * Holds the source of travel information, with name and url read from JSON. Parsing leaves type
 * unset, and it gets a value only through setType.
 */
package uk.co.obsania.solacelivetracking.realm.travelSafe;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class RealmTravelSafeSourceInfo extends RealmObject {
    /**
     * name serves as the primary key, so sources that share a name share one key.
     */
    @PrimaryKey
    private String name;
    private String url;
    private String type;
    public RealmTravelSafeSourceInfo(){}
    public RealmTravelSafeSourceInfo(JSONObject object){
        name = JsonUtil.optString(object, "name");
        url = JsonUtil.optString(object, "url");
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
