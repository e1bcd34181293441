/*
 * Holds one airline record that Realm stores, keyed by airlineId, with a name, a code and a
 * deleted flag. Instances are created empty for Realm or from a JSON object, which either gets a
 * fresh id or supplies its own id together with the deleted flag.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonFields;

public class Airline2 extends RealmObject {

    /**
     * Realm keeps this key unique among stored Airline2 rows.
     */
    @PrimaryKey
    private String airlineId;
    private String airlineName;
    private String airlineCode;
    private boolean deleted;

    public Airline2() {
    }

    public Airline2(JSONObject jobj) throws JSONException {
        // isNull is true for both a missing key and an explicit JSON null. Either case gets a
        // random UUID, and deleted keeps its default of false. "isDeleted" is read only when an id
        // is present, and getBoolean then throws JSONException if that key is absent or cannot be
        // read as a boolean.
        if (jobj.isNull("airlineId")) {
            setAirlineId(UUID.randomUUID().toString());
            setAirlineName(JsonFields.getString(jobj, "airlineName"));
            setAirlineCode(JsonFields.getString(jobj, "airlineCode"));
        } else {
            setAirlineId(JsonFields.getString(jobj ,"airlineId"));
            setAirlineName(JsonFields.getString(jobj ,"airlineName"));
            setAirlineCode(JsonFields.getString(jobj ,"airlineCode"));
            setDeleted(jobj.getBoolean("isDeleted"));
        }
    }

    public String getAirlineCode() {
        return airlineCode;
    }

    public String getAirlineId() {
        return airlineId;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setAirlineCode(String airlineCode) {
        this.airlineCode = airlineCode;
    }

    public void setAirlineId(String airlineId) {
        this.airlineId = airlineId;
    }

    public void setAirlineName(String airlineName) {
        this.airlineName = airlineName;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
