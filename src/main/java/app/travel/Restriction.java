package app.travel;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.UUID;

import util.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A <em>restriction</em> describes a requirement for travelling.
 *
 * Documents are attached to restrictions.
 */
public class Restriction extends RealmObject {

    /** This object’s unique identifier. */
    private String id;

    /**
     * A restriction’s primary topic; see also {@link #realmGet$summary realmGet$summary} and
     * {@link #realmGet$details realmGet$details}.
     */
    private Category category;

    /**
     * Optionally a more specific topic; see also {@link #realmGet$summary realmGet$summary} and
     * {@link #realmGet$details realmGet$details}.
     */
    private Category subCategory;

    /** A headline statement. */
    private String summary;

    /** A statement which explains this restriction further. */
    private String details;

    /** When the restriction is in effect. */
    private String startDate;

    /** Documents belonging to the restriction. */
    private RealmList<Document> documents;

    public Restriction() {
    }

    public Restriction(JSONObject json) throws JSONException {
        // The id is a new random UUID on every parse.
        setId(UUID.randomUUID().toString());

        // A missing or null category leaves category null. A present one is tagged "restriction",
        // whereas Guideline2 and SafetyMeasure tag theirs "localSummary".
        if (!json.isNull("category")) {
            setCategory(new Category(json.getJSONObject("category")));
            // Must follow setCategory, because realmGet$category() returns the field just set.
            realmGet$category().setKind("restriction");
        }

        // Checked separately from category, so either may be present without the other.
        if (!json.isNull("sub_category")) {
            setSubCategory(new Category(json.getJSONObject("sub_category")));
            realmGet$subCategory().setKind("restriction");
        }

        // These three are read without a presence check, whatever JsonFields returns for a missing
        // key.
        setSummary(JsonFields.getString(json, "summary"));
        setDetails(JsonFields.getString(json, "details"));
        setStartDate(JsonFields.getString(json, "start_date"));

        // Without this key, documents stays null rather than empty, so callers of getDocuments
        // must handle null.
        if (!json.isNull("documents")) {
            setDocuments(new RealmList<Document>());

            for (int i = 0; i < json.getJSONArray("documents").length(); i++) {
                JSONObject documentJSON = json.getJSONArray("documents").getJSONObject(i);
                // Uses the JSON constructor, so each document also gets a download URL. A
                // non-object element throws JSONException and fails the restriction.
                realmGet$documents().add(new Document(documentJSON));
            }
        }
    }

    public app.travel.Category getCategory() {
        return realmGet$category();
    }

    public String getDetails() {
        return realmGet$details();
    }

    public io.realm.RealmList<app.travel.Document> getDocuments() {
        return realmGet$documents();
    }

    public String getStartDate() {
        return realmGet$startDate();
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

    /**
     * {@link #documents documents}.
     */
    public void setDocuments(RealmList documents) {
        this.documents = documents;
    }

    /** Postconditions: <code>id</code> identifies this object. */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Postconditions:
     *
     *   • <strong>startDate</strong> is the date from which the restriction applies.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * {@link #subCategory subCategory}.
     */
    public void setSubCategory(Category subCategory) {
        this.subCategory = subCategory;
    }

    /**
     * {@link #id id}.
     */
    public String realmGet$id() {
        return id;
    }

    /**
     * Postconditions:
     *
     *   • <strong>summary</strong> is the headline statement of the restriction.
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Returns the restriction’s details.
     */
    public String realmGet$details() {
        return details;
    }

    /**
     * Returns when the restriction is in effect.
     */
    public String realmGet$startDate() {
        return startDate;
    }

    /**
     * Returns the restriction’s summary.
     */
    public String realmGet$summary() {
        return summary;
    }

    /**
     * {@link #category category}.
     */
    public Category realmGet$category() {
        return category;
    }

    /**
     * Returns a more specific topic of the restriction, if any.
     */
    public Category realmGet$subCategory() {
        return subCategory;
    }

    /**
     * {@link #documents documents}.
     */
    public RealmList realmGet$documents() {
        return documents;
    }

}
