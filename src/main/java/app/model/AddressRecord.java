package app.model;

import io.realm.RealmObject;
import io.realm.u4_2;

/**
 * The type Address record.
 */
public class AddressRecord extends RealmObject implements u4_2 {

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

    @Override
    public String B2() {
        return street;
    }

    @Override
    public String p1() {
        return city;
    }

    @Override
    public String r3() {
        return region;
    }

    @Override
    public String v4() {
        return country;
    }

    @Override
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
