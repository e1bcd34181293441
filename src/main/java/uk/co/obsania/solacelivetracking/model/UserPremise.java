/*
 * Holds one premise id, given as a string or read from the "premiseId" key of a JSON object, and
 * offers no accessor for it.
 */
package uk.co.obsania.solacelivetracking.model;

import org.json.JSONObject;

import util.JsonFields;

public class UserPremise{

    private String premiseId;

    public UserPremise() {
    }

    public UserPremise(String premiseId){
        this.premiseId = premiseId;
    }

    public UserPremise(JSONObject jsonObject){
        premiseId = JsonFields.getString(jsonObject, "premiseId");
    }
}
