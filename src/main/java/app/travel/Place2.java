package app.travel;

import io.realm.RealmObject;

import util.JsonFields;

import org.json.JSONObject;

/**
 * A place of a travel authorization, used as origin or destination. It carries no id of its own.
 */
public class Place2 extends RealmObject {

    /**
     * {@link #realmGet$name realmGet$name}.
     */
    private String name;

    /**
     * {@link #realmGet$countryCode realmGet$countryCode}.
     */
    private String countryCode;

    /**
     * {@link #realmGet$type realmGet$type}.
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

    public String getCountryCode() {
        return realmGet$countryCode();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getType() {
        return realmGet$type();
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
    public String realmGet$name() {
        return name;
    }

    /**
     * {@link #countryCode countryCode}.
     */
    public String realmGet$countryCode() {
        return countryCode;
    }

    /**
     * {@link #type type}.
     */
    public String realmGet$type() {
        return type;
    }
}
