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

    /** @see #realmGet$category() */
    private Category category;

    /** @see #realmGet$subCategory() */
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
            // Must follow setCategory, because realmGet$category() returns the field just set.
            realmGet$category().setKind("localSummary");
        }

        // Checked separately from category, so either may be present without the other.
        if (!json.isNull("sub_category")) {
            setSubCategory(new Category(json.getJSONObject("sub_category")));
            realmGet$subCategory().setKind("localSummary");
        }

        // Details and summary are read without a presence check, whatever JsonFields returns for a
        // missing key.
        setDetails(JsonFields.getString(json, "details"));
        setSummary(JsonFields.getString(json, "summary"));
    }

    public app.travel.Category getCategory() {
        return realmGet$category();
    }

    public java.lang.String getDetails() {
        return realmGet$details();
    }

    public app.travel.Category getSubCategory() {
        return realmGet$subCategory();
    }

    public java.lang.String getSummary() {
        return realmGet$summary();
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
    public String realmGet$id() {
        return id;
    }

    /** {@link #details details}. */
    public String realmGet$details() {
        return details;
    }

    /** {@link #summary summary}. */
    public String realmGet$summary() {
        return summary;
    }

    /** {@link #category category}. */
    public app.travel.Category realmGet$category() {
        return category;
    }

    /**
     * It&rsquo;s okay to not have a subcategory even if there is a category.
     */
    public Category realmGet$subCategory() {
        return subCategory;
    }
}
