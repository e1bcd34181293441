/*
 * Stores just a vessel id as a Realm primary key. It is built empty for Realm, from a JSON
 * object's vesselId key, or from a given id.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import util.JsonFields;

import org.json.JSONObject;

public class VesselIdentity extends RealmObject {
    /**
     * Realm keeps at most one row per vessel id.
     */
    @PrimaryKey
    private String vesselId;

    public VesselIdentity() {
    }

    public VesselIdentity(JSONObject object) {
        setVesselId(JsonFields.getString(object, "vesselId"));
    }

    public VesselIdentity(String vesselId) {
        setVesselId(vesselId);
    }

    public String getVesselId() {
        return vesselId();
    }

    public void setVesselId(String vesselId) {
        this.vesselId = vesselId;
    }

    public String vesselId() {
        return this.vesselId;
    }
}
