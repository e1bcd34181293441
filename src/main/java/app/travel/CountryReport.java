package app.travel;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import util.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A report for a travel destination.
 *
 * A <em>country report</em> comprises a summary, details and a risk level,
 * together with a collection of guidelines.
 */
public class CountryReport extends RealmObject {

    /** Labels this object uniquely. */
    @PrimaryKey
    private String id;

    /** The location the report is about. */
    private Location2 location;

    /** Headline statement of the report. */
    private String summary;

    /** Secondary details for the report. */
    private String details;

    /** The risk level at the location. */
    private RiskLevel riskLevel;

    /** The report’s date. */
    private String updatedAt;

    /** The guidelines of the report. */
    private RealmList<Guideline2> guidelines;

    /** The information source. */
    private InfoSource infoSource;

    public CountryReport() {
    }

    public CountryReport(final JSONObject json) throws JSONException {
        // The id is a new random UUID on every parse.
        setId(UUID.randomUUID().toString());

        if (!json.isNull("location"))
            setLocation(new Location2(json.getJSONObject("location")));

        // Summary and details are read without a presence check, unlike location, risk_level,
        // guidelines and info_source.
        setSummary(JsonFields.getString(json, "summary"));
        setDetails(JsonFields.getString(json, "details"));

        // RiskLevel keeps the id given in the JSON rather than drawing a new one.
        if (!json.isNull("risk_level"))
            setRiskLevel(new RiskLevel(json.getJSONObject("risk_level")));

        setUpdatedAt(JsonFields.getString(json, "updated_at"));

        // Without this key, guidelines stays null rather than empty, so callers of getGuidelines
        // must handle null.
        if (!json.isNull("guidelines")) {
            setGuidelines(new RealmList<Guideline2>());

            // Each element becomes a Guideline2. A single non-object element throws JSONException
            // and the whole report fails.
            for (int i = 0; i < json.getJSONArray("guidelines").length(); i++)
                realmGet$guidelines().add(new Guideline2(json.getJSONArray("guidelines").getJSONObject(i)));
        }

        // Unlike TravelAuthorization, no label is set on this source, so its label stays null.
        if (!json.isNull("info_source"))
            setInfoSource(new InfoSource(json.getJSONObject("info_source")));
    }

    public app.travel.RiskLevel getRiskLevel() {
        return realmGet$riskLevel();
    }

    public io.realm.RealmList<app.travel.Guideline2> getGuidelines() {
        return realmGet$guidelines();
    }

    public String getDetails() {
        return realmGet$details();
    }

    public String getSummary() {
        return realmGet$summary();
    }

    public app.travel.InfoSource getInfoSource() {
        return realmGet$infoSource();
    }

    public String getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public app.travel.Location2 getLocation() {
        return realmGet$location();
    }

    /** Postconditions: <code>details</code> is a secondary statement. */
    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * Postconditions:
     *
     *   • <strong>guidelines</strong> holds the guidelines of the report.
     */
    public void setGuidelines(RealmList guidelines) {
        this.guidelines = guidelines;
    }

    /** Postconditions: <code>id</code> labels this object uniquely. */
    public void setId(String id) {
        this.id = id;
    }

    /** Postconditions: <code>summary</code> is a headline statement. */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /** Postconditions: <code>location</code> is the location the report is about. */
    public void setLocation(Location2 location) {
        this.location = location;
    }

    /**
     * {@link #id id}.
     */
    public String realmGet$id() {
        return id;
    }

    /** {@link #infoSource infoSource}. */
    public void setInfoSource(InfoSource infoSource) { this.infoSource = infoSource; }

    /**
     * {@link #details details}.
     */
    public String realmGet$details() {
        return details;
    }

    /**
     * {@link #location location}.
     */
    public Location2 realmGet$location() {
        return location;
    }

    /**
     * Postconditions:
     *
     *   • <strong>updatedAt</strong> datestamps the country report data.
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * {@link #riskLevel riskLevel}.
     */
    public void setRiskLevel(RiskLevel riskLevel) {
        this.riskLevel = riskLevel;
    }

    /**
     * {@link #summary summary}.
     */
    public String realmGet$summary() {
        return summary;
    }

    /**
     * {@link #guidelines guidelines}.
     */
    public RealmList realmGet$guidelines() {
        return guidelines;
    }

    /**
     * Returns the time of the latest update.
     */
    public String realmGet$updatedAt() {
        return updatedAt;
    }

    /**
     * {@link #riskLevel riskLevel}.
     */
    public RiskLevel realmGet$riskLevel() {
        return riskLevel;
    }

    /**
     * {@link #infoSource infoSource}.
     */
    public app.travel.InfoSource realmGet$infoSource() {
        return infoSource;
    }

}
