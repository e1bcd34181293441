/*
 * Holds one country-to-region link with the names of the country, its region and the region's
 * continent, all as strings. It is built from JSON, whose keys match the field names one for one,
 * or left empty by the no-argument constructor and filled through the setters. Ids are kept as
 * plain strings rather than UUIDs, unlike CountryDetail and CountryDetails, so no parsing happens
 * and an id is stored exactly as given.
 */
package uk.co.obsania.solacelivetracking.model;

import org.json.JSONObject;

import util.JsonFields;

public class CountryRegion
{
    private String countryRegionId;
    private String countryId;
    private String countryName;
    private String regionId;
    private String regionName;
    private String regionContinentId;
    private String regionContinentName;

    /**
     * Each field is read with JsonFields.getString under the key of the same name; no field is
     * derived from another.
     */
    public CountryRegion(JSONObject json)
    {
        this.countryRegionId = JsonFields.getString(json, "countryRegionId");
        this.countryId = JsonFields.getString(json, "countryId");
        this.countryName = JsonFields.getString(json, "countryName");
        this.regionId = JsonFields.getString(json, "regionId");
        this.regionName = JsonFields.getString(json, "regionName");
        this.regionContinentId = JsonFields.getString(json, "regionContinentId");
        this.regionContinentName = JsonFields.getString(json, "regionContinentName");
    }

    /**
     * Every field starts null until its setter is called.
     */
    public CountryRegion()
    {
    }

    public String getCountryId()
    {
        return countryId;
    }

    public void setCountryId(String countryId)
    {
        this.countryId = countryId;
    }

    public String getCountryName()
    {
        return countryName;
    }

    public void setCountryName(String countryName)
    {
        this.countryName = countryName;
    }

    public String getCountryRegionId()
    {
        return countryRegionId;
    }

    public void setCountryRegionId(String countryRegionId)
    {
        this.countryRegionId = countryRegionId;
    }

    public String getRegionContinentId()
    {
        return regionContinentId;
    }

    public void setRegionContinentId(String regionContinentId)
    {
        this.regionContinentId = regionContinentId;
    }

    public String getRegionContinentName()
    {
        return regionContinentName;
    }

    public void setRegionContinentName(String regionContinentName)
    {
        this.regionContinentName = regionContinentName;
    }

    public String getRegionId()
    {
        return regionId;
    }

    public void setRegionId(String regionId)
    {
        this.regionId = regionId;
    }

    public String getRegionName()
    {
        return regionName;
    }

    public void setRegionName(String regionName)
    {
        this.regionName = regionName;
    }
}
