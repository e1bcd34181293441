package app.model;

import io.realm.RealmObject;
import io.realm.VesselIdentityInterface;

import json.JsonFields;

import org.json.JSONObject;

/**
 * Holds only a vessel id. The JSON constructor reads "vesselId" through JsonFields, and the String
 * constructor stores its argument as given.
 */
public class VesselIdentity extends RealmObject implements VesselIdentityInterface {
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

    @Override
    public String vesselId() {
        return this.vesselId;
    }
}
