/*
 * Copies a place's country code and name into a plain holder; a null place throws, unlike in the
 * category wrapper.
 */
package uk.co.obsania.solacelivetracking.model.tripSafe;

import app.travel.Place2;

public class TravelSafeCountry {
    private String countryCode, name;

    public TravelSafeCountry(Place2 place){
        countryCode = place.getCountryCode();
        name = place.getName();
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getName() {
        return name;
    }
}
