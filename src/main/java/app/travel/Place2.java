package app.travel;

import io.realm.RealmObject;

import util.JsonFields;

import org.json.JSONObject;

/**
 * A place of a travel authorization, used as origin or destination. It carries no id of its own.
 */
public class Place2 extends RealmObject {

    /**
     * {@link #b b}.
     */
    private String name;

    /**
     * {@link #x x}.
     */
    private String countryCode;

    /**
     * {@link #t t}.
     */
    private String type;

    public Place2() {
    }

    /**
     * All three fields are read through JsonFields.getString, with no presence check on any key.
     */
    public Place2(JSONObject json) {
        setName(JsonFields.getString(json, "name"));
        setCountryCode(JsonFields.getString(json, "country_code"));
        setType(JsonFields.getString(json, "type"));
    }

    /** {@link #x x}. */
    public String getCountryCode() {
        return x();
    }

    /** {@link #b b}. */
    public String getName() {
        return b();
    }

    /** {@link #t t}. */
    public String getType() {
        return t();
    }

    /**
     * Postconditions:
     *
     *   • <code>countryCode</code> is the country code of the place.
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Postconditions:
     *
     *   • <code>name</code> names the place.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Postconditions:
     *
     *   • <code>type</code> is the type of the place.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * {@link #name name}.
     */
    public String b() {
        return name;
    }

    /**
     * {@link #countryCode countryCode}.
     */
    public String x() {
        return countryCode;
    }

    /**
     * {@link #type type}.
     */
    public String t() {
        // Returns the place type. In Location2 the accessor of the same name returns the country
        // instead.
        return type;
    }
}
