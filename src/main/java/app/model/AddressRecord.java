package app.model;

import io.realm.RealmObject;

/**
 * The type Address record.
 */
public class AddressRecord extends RealmObject {

    /**
     * Only city and street have public getters. Region, country and postal code can be reached
     * only through their accessor methods.
     */
    private String street;

    private String city;

    private String region;

    private String country;

    private String postalCode;

    /**
     * Instantiates a new Address record.
     */
    public AddressRecord() {
    }

    public String realmGet$street() {
        return street;
    }

    public String realmGet$city() {
        return city;
    }

    public String realmGet$region() {
        return region;
    }

    public String realmGet$country() {
        return country;
    }

    public String realmGet$postalCode() {
        return postalCode;
    }

    /**
     * Gets city.
     *
     * @return the city
     */
    public String getCity() {
        return this.realmGet$city();
    }

    /**
     * Gets street.
     *
     * @return the street
     */
    public String getStreet() {
        return this.realmGet$street();
    }
}
