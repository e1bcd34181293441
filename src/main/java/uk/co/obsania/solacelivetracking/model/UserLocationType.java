/*
 * Wraps a single location type id taken from a plain string, from a code record's code, or from
 * the "userLocationTypeId" JSON key.
 */
package uk.co.obsania.solacelivetracking.model;

import org.json.JSONObject;

import util.JsonFields;
import app.model.CodeRecord;

public class UserLocationType{

    private String userLocationTypeId;

    public UserLocationType() {
    }

    public UserLocationType(String userLocationTypeId) {
        this.userLocationTypeId = userLocationTypeId;
    }

    public UserLocationType(CodeRecord record) {
        userLocationTypeId = record.getCode();
    }

    public UserLocationType(JSONObject jsonObject) {
        userLocationTypeId = JsonFields.getString(jsonObject, "userLocationTypeId");
    }

    /**
     * Private, so outside code cannot change the id after construction; only the constructors set
     * it.
     */
    private void setUserLocationTypeId(String userLocationTypeId) {
        this.userLocationTypeId = userLocationTypeId;
    }

    public String getUserLocationTypeId() {
        return userLocationTypeId;
    }
}
