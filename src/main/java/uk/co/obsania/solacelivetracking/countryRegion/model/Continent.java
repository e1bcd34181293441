package uk.co.obsania.solacelivetracking.countryRegion.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A continent and its regions, as read from the continents JSON. The region list starts empty
 * and is filled in place.
 */
public class Continent {
    private String continentId;
    private String continentName;
    private final List<Region> regions = new ArrayList<>();

    public String getContinentId() {
        return continentId;
    }

    public String getContinentName() {
        return continentName;
    }

    public List<Region> getRegions() {
        return regions;
    }

    public void setContinentId(String continentId) {
        this.continentId = continentId;
    }

    public void setContinentName(String continentName) {
        this.continentName = continentName;
    }
}
