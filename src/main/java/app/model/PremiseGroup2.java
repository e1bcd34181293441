/*
 * Named group of premises with an icon id, stored in Realm under premiseGroupId and read from
 * JSON. Both constructors first set every field to an empty string, so a newly made object holds
 * empty strings rather than null before anything else is set.
 */
package app.model;

import util.JsonFields;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class PremiseGroup2 extends RealmObject {

    @PrimaryKey
    private String premiseGroupId;

    private String premiseGroupName;

    private String iconId;

    public PremiseGroup2() {
        setPremiseGroupId("");
        setPremiseGroupName("");
        setIconId("");
    }

    public PremiseGroup2(JSONObject jsonObject) {
        // The empty-string defaults are written first and then replaced by the three JsonFields
        // results, so the final values are whatever JsonFields returns.
        setPremiseGroupId("");
        setPremiseGroupName("");
        setIconId("");

        setPremiseGroupId(JsonFields.getString(jsonObject, "premiseGroupId"));
        setPremiseGroupName(JsonFields.getString(jsonObject, "premiseGroupName"));
        setIconId(JsonFields.getString(jsonObject, "iconId"));
    }

    public String getPremiseGroupId() {
        return premiseGroupId;
    }

    public void setPremiseGroupId(String premiseGroupId) {
        this.premiseGroupId = premiseGroupId;
    }

    public String getPremiseGroupName() {
        return premiseGroupName;
    }

    public void setPremiseGroupName(String premiseGroupName) {
        this.premiseGroupName = premiseGroupName;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

}
