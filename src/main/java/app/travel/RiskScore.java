package app.travel;

import io.realm.RealmObject;

import java.util.UUID;

import util.JsonFields;

import org.json.JSONObject;

/**
 * The numeric data attending a {@link RiskLevel risk level}.
 */
public class RiskScore extends RealmObject {

    /**
     * Identifies this object.
     */
    private String id;

    /**
     * The R number.
     */
    private double rNumber;

    /**
     * Leaves rNumber at 0.0, the double default, which cannot be told apart from a parsed zero.
     */
    public RiskScore() {
    }

    public RiskScore(JSONObject json) {
        // The id is a new random UUID on every parse. Only r_number is read from the JSON.
        setId(UUID.randomUUID().toString());
        setRNumber(JsonFields.getDouble(json, "r_number"));
    }

    public double getRNumber() {
        return realmGet$rNumber();
    }

    /** {@link #id id}. */
    public void setId(String id) {
        this.id = id;
    }

    /** Postconditions: <code>rNumber</code> is the R number. */
    public void setRNumber(double rNumber) {
        this.rNumber = rNumber;
    }

    /**
     * {@link #id id}.
     */
    public String realmGet$id() {
        return id;
    }

    /**
     * {@link #rNumber rNumber}.
     */
    public double realmGet$rNumber() {
        return rNumber;
    }

}
