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

    public String B2() {
        return street;
    }

    public String p1() {
        return city;
    }

    public String r3() {
        return region;
    }

    public String v4() {
        return country;
    }

    public String E2() {
        return postalCode;
    }

    /**
     * Gets city.
     *
     * @return the city
     */
    public String getCity() {
        return this.p1();
    }

    /**
     * Gets street.
     *
     * @return the street
     */
    public String getStreet() {
        return this.B2();
    }
}
