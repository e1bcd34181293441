package app.travel;

import io.realm.RealmObject;

import java.util.UUID;

import util.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A <i>guideline</i> of a {@link CountryReport country report}.
 */
public class Guideline2 extends RealmObject {

    /** Identifies this guideline. */
    private String id;

    /** Describes the guideline briefly. */
    private String summary;

    /** The details of a guideline. */
    private String details;

    /** @see #realmGet$category() */
    private Category category;

    /** @see #realmGet$subCategory() */
    private Category subCategory;

    /** @see #realmGet$severity() */
    private String severity;

    public Guideline2() {
    }

    public Guideline2(JSONObject json) throws JSONException {
        // The id is a new random UUID on every parse.
        setId(UUID.randomUUID().toString());
        setSummary(JsonFields.getString(json, "summary"));
        setDetails(JsonFields.getString(json, "details"));

        // A missing or null category leaves category null. A present one is tagged "localSummary",
        // the same kind SafetyMeasure uses, while Restriction uses "restriction".
        if (!json.isNull("category")) {
            setCategory(new Category(json.getJSONObject("category")));
            // Must follow setCategory, because realmGet$category() returns the field just set.
            realmGet$category().setKind("localSummary");
        }

        // Checked separately from category, so a subcategory may appear without a category, and a
        // category without one.
        if (!json.isNull("sub_category")) {
            setSubCategory(new Category(json.getJSONObject("sub_category")));
            realmGet$subCategory().setKind("localSummary");
        }

        // Read without a presence check, like summary and details, whatever JsonFields returns for
        // a missing key.
        setSeverity(JsonFields.getString(json, "severity"));
    }

    public app.travel.Category getCategory() {
        return realmGet$category();
    }

    public String getDetails() {
        return realmGet$details();
    }

    public String getSeverity() {
        return realmGet$severity();
    }

    public app.travel.Category getSubCategory() {
        return realmGet$subCategory();
    }

    public String getSummary() {
        return realmGet$summary();
    }

    /**
     * {@link #category category}.
     */
    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * Postconditions:
     *
     *   • <strong>details</strong> describes the <em>summary</em> in its context.
     */
    public void setDetails(String details) {
        this.details = details;
    }

    /** Postconditions: <code>id</code> identifies this object. */
    public void setId(String id) {
        this.id = id;
    }

    /** Postconditions: <code>severity</code> describes the severity of the guideline. */
    public void setSeverity(String severity) {
        this.severity = severity;
    }

    /**
     * {@link #subCategory subCategory}.
     */
    public void setSubCategory(Category subCategory) {
        this.subCategory = subCategory;
    }

    /**
     * Postconditions:
     *
     *   • <strong>summary</strong> describes the guideline briefly.
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /** {@link #id id}. */
    public String realmGet$id() {
        return id;
    }

    /**
     * Returns the guideline’s details.
     */
    public String realmGet$details() {
        return details;
    }

    /**
     * Returns the guideline’s summary.
     */
    public String realmGet$summary() {
        return summary;
    }

    /**
     * Returns the severity of this guideline.
     */
    public String realmGet$severity() {
        return severity;
    }

    /**
     * {@link #category category}.
     */
    public Category realmGet$category() {
        return category;
    }

    /**
     * Optional, may be <em>null</em>.
     */
    public Category realmGet$subCategory() {
        return subCategory;
    }
}
