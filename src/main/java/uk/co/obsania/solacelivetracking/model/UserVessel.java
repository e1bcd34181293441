/*
 * Holds one vessel id, given as a string or read from the "vesselId" JSON key, and offers no
 * getter for it.
 */
package uk.co.obsania.solacelivetracking.model;

import org.json.JSONObject;

import util.JsonFields;

public class UserVessel{

    private String vesselId;

    public UserVessel() {
    }

    public UserVessel(String vesselId) {
        this.vesselId = vesselId;
    }

    public UserVessel(JSONObject jsonObject){
        vesselId = JsonFields.getString(jsonObject, "vesselId");
    }
}
