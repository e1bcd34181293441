/*
 * Holds one SOS episode: its id, the user, start and end dates, and the location update interval.
 * It is filled either from a JSON object or through setters.
 */
package uk.co.obsania.solacelivetracking.model;

import java.util.Date;

import util.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

public class SOS {

    private String sosId;
    private String userId;
    private Date startDate;
    private Date endDate;
    private Integer locationUpdateInterval;

    public SOS() {
    }

    /**
     * Uses the strict org.json getters for sosId, userId and locationUpdateInterval, so a missing
     * key throws JSONException out of the constructor. The start date is read through
     * JsonFields.getDate instead.
     */
    public SOS(JSONObject json) throws JSONException {
        this.sosId = json.getString("sosId");
        this.userId = json.getString("userId");
        this.startDate = JsonFields.getDate(json, "startDate");
        // The end date is not read from the JSON. It starts as null and can only be filled through
        // setEndDate.
        this.endDate = null;
        this.locationUpdateInterval = json.getInt("locationUpdateInterval");
    }

    public Date getEndDate() {
        return endDate;
    }

    public Integer getLocationUpdateInterval() {
        return locationUpdateInterval;
    }

    public String getSosId() {
        return sosId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setLocationUpdateInterval(Integer locationUpdateInterval) {
	    this.locationUpdateInterval = locationUpdateInterval;
    }

    public void setSosId(String sosId) {
        this.sosId = sosId;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
