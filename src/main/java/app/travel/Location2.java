package app.travel;

import io.realm.RealmObject;

import util.JsonFields;

import org.json.JSONObject;

/**
 * The location a country report is about, given by name, country code and country. It carries no
 * id of its own.
 */
public class Location2 extends RealmObject {

    /**
     * {@link #b b}.
     */
    private String name;

    /** {@link #x x}. */
    private String countryCode;

    /** {@link #t t}. */
    private String country;

    public Location2() {
    }

    /**
     * All three fields are read through JsonFields.getString, with no presence check on any key.
     */
    public Location2(JSONObject json) {
        setName(JsonFields.getString(json, "name"));
        setCountryCode(JsonFields.getString(json, "country_code"));
        setCountry(JsonFields.getString(json, "country"));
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
    public String getCountry() {
        return t();
    }

    /** <code>countryCode</code> is the country code of the location. */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /** Postconditions: <code>name</code> names the location. */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * {@link #country country}.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * {@link #name name}.
     */
    public String b() {
        return name;
    }

    /** {@link #country country}. */
    public String t() {
        // Returns the country, while Place2's accessor of the same name returns the place type.
        return country;
    }

    /**
     * {@link #countryCode countryCode}.
     */
    public java.lang.String x() {
        return countryCode;
    }
}
