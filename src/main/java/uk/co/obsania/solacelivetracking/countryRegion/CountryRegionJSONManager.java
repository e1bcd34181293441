/*
 * Converts a three-level tree of continents, their regions and each region's countries to and from
 * org.json arrays. toJSONArray walks the Continent, Region and CheckedObject<RealmCountry> objects
 * and writes ids and names under the key constants; fromJSONArray reads the same keys back and
 * builds new objects. The two are not exact inverses: y values are not written, every country read
 * back is wrapped with false, and country ids are lowercased only on read.
 */
package uk.co.obsania.solacelivetracking.countryRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.countryRegion.model.Continent;
import uk.co.obsania.solacelivetracking.countryRegion.model.Region;
import uk.co.obsania.solacelivetracking.realm.RealmCountry;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedObject;

public class CountryRegionJSONManager {

    /**
     * Keys shared by both directions; renaming one changes the JSON format and stops previously
     * written data from being read back.
     */
    private static final String CONTINENT_ID = "continentId";
    private static final String CONTINENT_NAME = "continentName";
    private static final String REGIONS = "regions";
    private static final String REGION_ID = "regionId";
    private static final String REGION_NAME = "regionName";
    private static final String COUNTRIES = "countries";
    private static final String COUNTRY_ID = "countryId";
    private static final String COUNTRY_NAME = "countryName";

    /**
     * A null id or name leaves that key out, since org.json's put removes the mapping for a null
     * value, and fromJSONArray would then throw JSONException for it. An empty continent or region
     * still gets an empty regions or countries array.
     */
    public static JSONArray toJSONArray(List<Continent> continents) throws JSONException {
        JSONArray continentsJSONArray = new JSONArray();
        for(Continent continent : continents) {
            JSONObject continentJSONObject = new JSONObject();
            continentJSONObject.put(CONTINENT_ID, continent.getContinentId());
            continentJSONObject.put(CONTINENT_NAME, continent.getContinentName());

            JSONArray regionsJSONArray = new JSONArray();
            for(Region region : continent.getRegions()) {
                JSONObject regionJSONObject = new JSONObject();
                regionJSONObject.put(REGION_ID, region.getRegionId());
                regionJSONObject.put(REGION_NAME, region.getRegionName());

                JSONArray countriesJSONArray = new JSONArray();
                for(CheckedObject<RealmCountry> checkedCountry : region.getCountries()) {
                    RealmCountry realmCountry = checkedCountry.x;

                    JSONObject countryJSONObject = new JSONObject();
                    countryJSONObject.put(COUNTRY_ID, realmCountry.getCountryId());
                    countryJSONObject.put(COUNTRY_NAME, realmCountry.getCountryName());

                    countriesJSONArray.put(countryJSONObject);
                }
                regionJSONObject.put(COUNTRIES, countriesJSONArray);

                // Put the fully populated JSONObject into the regions array
                regionsJSONArray.put(regionJSONObject);
            }
            continentJSONObject.put(REGIONS, regionsJSONArray);

            // put the fully populated JSONObject into the continents array
            continentsJSONArray.put(continentJSONObject);
        }
        // return the fully populated JSONArray
        return continentsJSONArray;
    }

    /**
     * Every key must be present at each level, or getString or getJSONArray throws JSONException
     * and no partial list is returned. Results are added to the lists returned by getRegions and
     * getCountries on freshly built objects, so those must be non-null and modifiable.
     */
    public static List<Continent> fromJSONArray(JSONArray continentsJSONArray) throws JSONException {
        List<Continent> continents = new ArrayList<>();
        for(int i = 0; i < continentsJSONArray.length(); ++i) {
            JSONObject continentJSONObject = continentsJSONArray.getJSONObject(i);

            Continent continent = new Continent();
            continent.setContinentId(continentJSONObject.getString(CONTINENT_ID));
            continent.setContinentName(continentJSONObject.getString(CONTINENT_NAME));

            JSONArray regionsJSONArray = continentJSONObject.getJSONArray(REGIONS);
            for(int j = 0; j < regionsJSONArray.length(); ++j) {
                JSONObject regionJSONObject = regionsJSONArray.getJSONObject(j);

                Region region = new Region();
                region.setRegionId(regionJSONObject.getString(REGION_ID));
                region.setRegionName(regionJSONObject.getString(REGION_NAME));

                JSONArray countriesJSONArray = regionJSONObject.getJSONArray(COUNTRIES);
                for(int k = 0; k < countriesJSONArray.length(); ++k) {
                    JSONObject countryJSONObject = countriesJSONArray.getJSONObject(k);

                    RealmCountry realmCountry = new RealmCountry();
                    // country IDs are stored in lowercase
                    realmCountry.setCountryId(countryJSONObject.getString(COUNTRY_ID).toLowerCase(Locale.ROOT));
                    realmCountry.setCountryName(countryJSONObject.getString(COUNTRY_NAME));

                    // Every country starts with false as the wrapper's second value, whatever was
                    // written out.
                    region.getCountries().add(new CheckedObject<>(realmCountry, false));
                }
                // Put the fully populated region into the continent
                continent.getRegions().add(region);
            }
            // put the fully populated continent into the continent list
            continents.add(continent);
        }
        // return the fully populated continent list
        return continents;
    }
}
