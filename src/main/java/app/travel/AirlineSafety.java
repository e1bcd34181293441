package app.travel;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import util.JsonFields;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An airline and the safety measures it reports.
 */
public class AirlineSafety extends RealmObject {

    /** Identifies this object. */
    @PrimaryKey
    private String id;

    /** Names the airline. */
    private String name;

    /** The airline’s IATA code. */
    private String iataCode;

    /** @see #getSafetyMeasures() */
    private RealmList<SafetyMeasure> safetyMeasures;

    /** @see #getInfoSource() */
    private Document infoSource;

    public AirlineSafety() {}

    /** <strong>json</strong> describes an airline and its safety measures. */
    public AirlineSafety(JSONObject json) throws JSONException {
        // optJSONObject gives null for a missing key or a non-object value, so neither case
        // throws.
        final JSONObject airlineJSON = json.optJSONObject("airline");

        // The id is drawn only when an airline object is present. Otherwise id, name and iataCode
        // all stay null.
        if (airlineJSON != null) {
            setId(UUID.randomUUID().toString());
            setName(JsonFields.getString(airlineJSON, "name"));
            setIataCode(JsonFields.getString(airlineJSON, "iata_code"));
        }

        // The list is always created, unlike the lists in the other classes, so it is empty rather
        // than null when the array is missing.
        setSafetyMeasures(new RealmList<SafetyMeasure>());
        final JSONArray safetyMeasuresJSON = json.optJSONArray("safety_measures");

        if (safetyMeasuresJSON != null)
            for (int i = 0; i < safetyMeasuresJSON.length(); i++)
                realmGet$safetyMeasures().add(new SafetyMeasure(safetyMeasuresJSON.getJSONObject(i)));

        if (!json.isNull("info_source")) {
            final JSONObject infoSourceJSON = json.getJSONObject("info_source");
            // Built as a Document, not an InfoSource. optString keeps a missing name or url from
            // throwing, and downloadUrl stays null.
            setInfoSource(new Document(infoSourceJSON.optString("name"), infoSourceJSON.optString("url")));
        }
    }

    public app.travel.Document getInfoSource() {
        return realmGet$infoSource();
    }

    public String getIataCode() {
        return realmGet$iataCode();
    }

    public String getName() {
        return realmGet$name();
    }

    public io.realm.RealmList<app.travel.SafetyMeasure> getSafetyMeasures() {
        return realmGet$safetyMeasures();
    }

    /** Postconditions: <code>infoSource</code> identifies where the data was found. */
    public void setInfoSource(Document infoSource) {
        this.infoSource = infoSource;
    }

    /** Postconditions: <code>iataCode</code> is the airline’s IATA code. */
    public void setIataCode(String iataCode) {
        this.iataCode = iataCode;
    }

    /** Postconditions: <code>id</code> identifies this object. */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Postconditions:
     *
     *   • <code>name</code> names the airline.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Postconditions:
     *
     *   • <strong>safetyMeasures</strong> holds the airline’s safety measures.
     */
    public void setSafetyMeasures(RealmList safetyMeasures) {
        this.safetyMeasures = safetyMeasures;
    }

    /** {@link #id id}. */
    public String realmGet$id() {
        return id;
    }

    /** {@link #name name}. */
    public String realmGet$name() {
        return name;
    }

    /**
     * {@link #infoSource infoSource}.
     */
    public app.travel.Document realmGet$infoSource() {
        return infoSource;
    }

    /** {@link #iataCode iataCode}. */
    public String realmGet$iataCode() {
        return iataCode;
    }

    /**
     * {@link #safetyMeasures safetyMeasures}.
     */
    public RealmList realmGet$safetyMeasures() {
        return safetyMeasures;
    }
}
