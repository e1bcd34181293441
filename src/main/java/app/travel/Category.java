package app.travel;

import io.realm.RealmObject;

import util.JsonFields;

import org.json.JSONObject;

/** Identifies a category or subcategory. */
public class Category extends RealmObject {

    /** @see #realmGet$id() */
    private String id;

    /** @see #realmGet$name() */
    private String name;

    /** @see #realmGet$summaryType() */
    private String summaryType;

    public Category() {
    }

    /** Preconditions: <var>json</var> describes a category or subcategory. */
    public Category(final JSONObject json) {
        // Only id and name come from the JSON. summaryType stays null until the owner calls
        // setKind, as Restriction does with "restriction" and Guideline2 and SafetyMeasure do with
        // "localSummary".
        setId(JsonFields.getString(json, "id"));
        setName(JsonFields.getString(json, "name"));
    }

    public String getName() {
        return realmGet$name();
    }

    public String getSummaryType() {
        return realmGet$summaryType();
    }

    /**
     * Postconditions:
     *
     *   • <code>id</code> identifies this category.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Postconditions:
     *
     *   • <strong>name</strong> names this category.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Postconditions:
     *
     *   • <strong>summaryType</strong> indicates the kind of object this category belongs to.
     */
    public void setSummaryType(String summaryType) {
        this.summaryType = summaryType;
    }

    /**
     *
     * Postconditions:
     *
     *   • <var>kind</var> identifies a type of object to which this category applies.
     */
    public void setKind(final String kind) {
        // Has the same effect as setSummaryType. The owning constructors call it right after
        // creating the category.
        setSummaryType(kind);
    }

    /**
     * {@link #id id}.
     */
    public String realmGet$id() {
        return id;
    }

    /**
     * {@link #name name}.
     */
    public String realmGet$name() {
        return name;
    }

    /**
     * {@link #id id}.
     */
    public String getId() {
        return realmGet$id();
    }

    /**
     * {@link #summaryType summaryType}.
     */
    public String realmGet$summaryType() {
        return summaryType;
    }

}
