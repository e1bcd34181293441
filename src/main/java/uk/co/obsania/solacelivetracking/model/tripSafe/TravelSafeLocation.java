/*
 * Copies a location's country code and name into a plain holder; a null location throws, unlike in
 * the category wrapper.
 */
package uk.co.obsania.solacelivetracking.model.tripSafe;

import app.travel.Location2;

public class TravelSafeLocation {
    private String countryCode, name;

    public TravelSafeLocation(Location2 location){
        countryCode = location.getCountryCode();
        name = location.getName();
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getName() {
        return name;
    }
}
