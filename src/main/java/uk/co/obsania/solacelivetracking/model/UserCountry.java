/*
 * Wraps a single country id, built empty, from a string, or from the "countryId" key of a JSON
 * object.
 */
package uk.co.obsania.solacelivetracking.model;

import org.json.JSONObject;

import util.JsonFields;

public class UserCountry{

    private String countryId;

    public UserCountry() {
        countryId = "";
    }

    public UserCountry(String countryId){
        this.countryId = countryId;
    }

    /**
     * Starts at "" and then takes whatever JsonFields.getString returns, so that helper decides
     * the result for a missing key.
     */
    public UserCountry(JSONObject jsonObject){
        countryId = "";
        countryId = JsonFields.getString(jsonObject, "countryId");
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }
}
