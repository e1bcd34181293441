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
     * {@link #realmGet$name realmGet$name}.
     */
    private String name;

    /** {@link #realmGet$countryCode realmGet$countryCode}. */
    private String countryCode;

    /** {@link #realmGet$country realmGet$country}. */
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

    public String getCountryCode() {
        return realmGet$countryCode();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getCountry() {
        return realmGet$country();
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
    public String realmGet$name() {
        return name;
    }

    /** {@link #country country}. */
    public String realmGet$country() {
        return country;
    }

    /**
     * {@link #countryCode countryCode}.
     */
    public java.lang.String realmGet$countryCode() {
        return countryCode;
    }
}
