package app.travel;

import io.realm.RealmObject;

import util.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A risk level describes how severe the situation at a location is.
 *
 * A risk level belongs to a {@link CountryReport country report} and may
 * carry a {@link RiskScore risk score}.
 */
public class RiskLevel extends RealmObject {

    /**
     * Identifies this risk level.
     */
    private String id;

    /**
     * Names the risk level.
     */
    private String name;

    /**
     * Explains the implications of a risk level.
     */
    private String details;

    /**
     * The numeric data of the risk level.
     */
    private RiskScore data;

    public RiskLevel() {
    }

    public RiskLevel(JSONObject json) throws JSONException {
        // Unlike the other parsed objects, the id is taken from the JSON, so the same risk level
        // parsed twice keeps the same id.
        setId(JsonFields.getString(json, "id"));
        setName(JsonFields.getString(json, "name"));
        setDetails(JsonFields.getString(json, "details"));

        // data is optional. A missing or null key leaves it null, so getData may return null,
        // while a non-object value throws JSONException.
        if (!json.isNull("data"))
            setData(new RiskScore(json.getJSONObject("data")));
    }

    public java.lang.String getDetails() {
        return realmGet$details();
    }

    public java.lang.String getName() {
        return realmGet$name();
    }

    public app.travel.RiskScore getData() {
        return realmGet$data();
    }

    /** Postconditions: <code>details</code> explains the risk level. */
    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * {@link #id id}.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * {@link #name name}.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * {@link #data data}.
     */
    public void setData(RiskScore data) {
        this.data = data;
    }

    /**
     * Returns the identifier of this risk level.
     */
    public String realmGet$id() {
        return id;
    }

    /**
     * Returns the name of this risk level.
     */
    public String realmGet$name() {
        return name;
    }

    /**
     * Returns an explanation of this risk level.
     */
    public String realmGet$details() {
        return details;
    }

    /**
     * {@link #data data}.
     */
    public RiskScore realmGet$data() {
        return data;
    }

    /**
     * {@link #id id}.
     */
    public String getId() {
        return realmGet$id();
    }
}
