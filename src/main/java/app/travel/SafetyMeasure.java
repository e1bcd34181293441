package app.travel;

import io.realm.RealmObject;

import java.util.UUID;

import util.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

/** Defines a single safety measure of an airline. */
public class SafetyMeasure extends RealmObject {

    /** Identifies this object. */
    private String id;

    /** @see #y() */
    private Category category;

    /** @see #D() */
    private Category subCategory;

    /** Description of a safety measure. */
    private String details;

    /** Concise name of a safety measure. */
    private String summary;

    public SafetyMeasure() {
    }

    public SafetyMeasure(JSONObject json) throws JSONException {
        // The id is a new random UUID on every parse.
        setId(UUID.randomUUID().toString());

        // A missing or null category leaves category null. A present one is tagged "localSummary",
        // as in Guideline2.
        if (!json.isNull("category")) {
            setCategory(new Category(json.getJSONObject("category")));
            // Must follow setCategory, because y() returns the field just set.
            y().setKind("localSummary");
        }

        // Checked separately from category, so either may be present without the other.
        if (!json.isNull("sub_category")) {
            setSubCategory(new Category(json.getJSONObject("sub_category")));
            D().setKind("localSummary");
        }

        // Details and summary are read without a presence check, whatever JsonFields returns for a
        // missing key.
        setDetails(JsonFields.getString(json, "details"));
        setSummary(JsonFields.getString(json, "summary"));
    }

    /** {@link #y y}. */
    public app.travel.Category getCategory() {
        return y();
    }

    /** {@link #i i}. */
    public java.lang.String getDetails() {
        return i();
    }

    /** {@link #D D}. */
    public app.travel.Category getSubCategory() {
        return D();
    }

    /** {@link #l l}. */
    public java.lang.String getSummary() {
        return l();
    }

    /**
     * Postconditions:
     *
     *   • <strong>category</strong> is the main area of the measure.
     */
    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * Postconditions:
     *
     *   • <strong>details</strong> describes the safety measure per se.
     */
    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * Postconditions:
     *
     *   • <strong>id</strong> identifies this object.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Postconditions:
     *
     *   • <strong>subCategory</strong> is any additional area of the measure.
     */
    public void setSubCategory(Category subCategory) {
        this.subCategory = subCategory;
    }

    /**
     * Postconditions:
     *
     *   • <strong>summary</strong> is a brief description of the safety measure.
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /** {@link #id id}. */
    public String a() {
        return id;
    }

    /** {@link #details details}. */
    public String i() {
        return details;
    }

    /** {@link #summary summary}. */
    public String l() {
        return summary;
    }

    /** {@link #category category}. */
    public app.travel.Category y() {
        return category;
    }

    /**
     * It&rsquo;s okay to not have a subcategory even if there is a category.
     */
    public Category D() {
        return subCategory;
    }
}
