/*
 * Holds one SOS as a Realm record keyed by sosId. It is filled either from an in-memory SOS model
 * or from a JSON object, and has plain accessors for every field. Both filling constructors leave
 * endDate null, so the record only gets an end date through setEndDate.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.SOS;

public class RealmSOS extends RealmObject {

    @PrimaryKey
    private String sosId;
    private String userId;
    private Date startDate;
    private Date endDate;
    private Integer locationUpdateInterval;

    /**
     * No-argument constructor for Realm, which creates instances itself when it loads stored
     * records.
     */
    public RealmSOS() {
    }

    public RealmSOS(SOS sos) {
        this.sosId = sos.getSosId();
        this.userId = sos.getUserId();
        this.startDate = sos.getStartDate();
        // A record built from a model always starts open: the end date is not read from the
        // source.
        this.endDate = null;
        this.locationUpdateInterval = sos.getLocationUpdateInterval();
    }

    public RealmSOS(JSONObject json) throws JSONException {
        // getString and getInt throw JSONException when their key is missing, so sosId, userId and
        // locationUpdateInterval must all be present in the JSON.
        this.sosId = json.getString("sosId");
        this.userId = json.getString("userId");
        this.startDate = JsonUtil.getDate(json, "startDate");
        this.endDate = null;
        this.locationUpdateInterval = json.getInt("locationUpdateInterval");
    }

    public String getSosId() {
        return sosId;
    }

    public void setSosId(String sosId) {
        this.sosId = sosId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Integer getLocationUpdateInterval() {
        return locationUpdateInterval;
    }

    public void setLocationUpdateInterval(Integer locationUpdateInterval) {
        this.locationUpdateInterval = locationUpdateInterval;
    }

}
