package uk.co.obsania.solacelivetracking.countryRegion.model;

import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.realm.RealmCountry;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedObject;

/**
 * A region of a continent with its checkable countries. The country list starts empty and is
 * filled in place, or replaced with setCountries.
 */
public class Region {
    private String regionId;
    private String regionName;
    private List<CheckedObject<RealmCountry>> countries = new ArrayList<>();

    public List<CheckedObject<RealmCountry>> getCountries() {
        return countries;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setCountries(List<CheckedObject<RealmCountry>> countries) {
        this.countries = countries;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
}
