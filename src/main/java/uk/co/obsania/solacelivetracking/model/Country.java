/*
 * Holds a country's position, risk id, ISO code and emergency numbers, copied once from a stored
 * Country2. The no-argument constructor gives a placeholder that only setCountryId and
 * setCountryName can fill in.
 */
package uk.co.obsania.solacelivetracking.model;

import app.model.Country2;

/**
 * Plain copy of a stored country, so its values stay readable after the Realm instance is
 * closed. An empty country with only a name serves as a placeholder entry in pickers.
 */
public class Country {
    private String countryId;
    private String countryName;
    private double latitude;
    private double longitude;
    /**
     * Id of the country's risk level, to be looked up elsewhere, not the level itself.
     */
    private String riskId;
    private String isoCode;
    /**
     * The ambulance, fire and police numbers are strings, so any leading zeros or symbols read
     * from the record are kept.
     */
    private String ambulanceNumber;
    private String fireNumber;
    private String policeNumber;

    /**
     * Coordinates stay 0.0, and the risk, ISO code and emergency numbers stay null, because none
     * of them has a setter.
     */
    public Country() {
    }

    /**
     * Reads each getter of the record once, so later reads of this object go only to its own
     * fields.
     */
    public Country(Country2 country) {
        countryId = country.getCountryId();
        countryName = country.getCountryName();
        latitude = country.getLatitude();
        longitude = country.getLongitude();
        riskId = country.getRiskId();
        isoCode = country.getIsoCode();
        ambulanceNumber = country.getAmbulanceNumber();
        fireNumber = country.getFireNumber();
        policeNumber = country.getPoliceNumber();
    }

    public String getAmbulanceNumber() {
        return ambulanceNumber;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getFireNumber() {
        return fireNumber;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPoliceNumber() {
        return policeNumber;
    }

    public String getRiskId() {
        return riskId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
