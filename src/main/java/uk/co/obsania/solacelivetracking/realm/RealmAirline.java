/*
 * Stores an airline as a Realm record keyed by airlineId, built either from an Airline model
 * object or from a JSON object. The getters and setters then read and change the stored name, code
 * and deleted flag, while the key has no setter.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.Airline;

public class RealmAirline extends RealmObject{
    @PrimaryKey
    private String airlineId;
    private String airlineName;
    private String airlineCode;
    private boolean isDeleted;

    public RealmAirline() {
    }

    public RealmAirline(Airline airline){
        this.airlineId = airline.getAirlineId();
        this.airlineName = airline.getAirlineName();
        this.airlineCode = airline.getAirlineCode();
        this.isDeleted = airline.isDeleted();
    }

    /**
     * When airlineId is absent or JSON null, a random UUID becomes the key and isDeleted stays
     * false. Otherwise isDeleted is read with getBoolean, which throws JSONException if that key
     * is missing or can't be read as a boolean.
     */
    public RealmAirline(JSONObject airline) throws org.json.JSONException {
        if(airline.isNull("airlineId")){
            this.airlineId = UUID.randomUUID().toString();
            this.airlineName = JsonUtil.optString(airline, "airlineName");
            this.airlineCode = JsonUtil.optString(airline, "airlineCode");
        }
        else{
            this.airlineId = JsonUtil.optString(airline, "airlineId");
            this.airlineName = JsonUtil.optString(airline, "airlineName");
            this.airlineCode = JsonUtil.optString(airline, "airlineCode");
            this.isDeleted = airline.getBoolean("isDeleted");
        }
    }

    public String getAirlineId() {
        return airlineId;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public void setAirlineName(String airlineName) {
        this.airlineName = airlineName;
    }

    public String getAirlineCode() {
        return airlineCode;
    }

    public void setAirlineCode(String airlineCode) {
        this.airlineCode = airlineCode;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }
}
