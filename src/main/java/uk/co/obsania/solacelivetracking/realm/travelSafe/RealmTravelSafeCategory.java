/*
 * Stores a guideline category whose id and name come from JSON. The type is not read from JSON;
 * callers set it afterwards, as the guideline parser does with "localSummary".
 */
package uk.co.obsania.solacelivetracking.realm.travelSafe;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class RealmTravelSafeCategory extends RealmObject {
    @PrimaryKey
    private String id;
    private String name;
    private String type;

    public RealmTravelSafeCategory() { }

    public RealmTravelSafeCategory(JSONObject json) {
        // The id is taken from the JSON rather than generated, so two categories with the same id
        // share one primary key.
        id =  JsonUtil.optString(json, "id");
        name =  JsonUtil.optString(json, "name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
