/*
 * Turns a JSON array of continents into a three-level tree. Each continent becomes an Itinerary2.
 * Each of its regions becomes an ItineraryItem2 added to the continent's items. Each country
 * becomes a Country2, wrapped in a CheckableItem and added to the region's segments. The JSON
 * order is kept at every level.
 */
package app.geo.parse;

import items.CheckableItem;

import itinerary.ItineraryItem2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Country2;

import itinerary.Itinerary2;

public class ContinentParser {

    /**
     * Parse continent data from JSON.
     */
    public static List<Itinerary2> parseContinents(JSONArray jsonArray) throws JSONException {
        // A missing key or a wrong value type makes the getters throw JSONException. That
        // exception leaves this method, so no partial list is returned. An empty array yields an
        // empty list.
        List<Itinerary2> resultList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject continentJson = jsonArray.getJSONObject(i);
            Itinerary2 continent = new Itinerary2();
            continent.setCode(continentJson.getString("continentId"));
            continent.setName(continentJson.getString("continentName"));
            JSONArray regionsJson = continentJson.getJSONArray("regions");
            for (int regionIndex = 0; regionIndex < regionsJson.length(); regionIndex++) {
                JSONObject regionJson = regionsJson.getJSONObject(regionIndex);
                ItineraryItem2 region = new ItineraryItem2();
                region.setCode(regionJson.getString("regionId"));
                region.setName(regionJson.getString("regionName"));
                JSONArray countriesJson = regionJson.getJSONArray("countries");
                for (int countryIndex = 0; countryIndex < countriesJson.length(); countryIndex++) {
                    JSONObject countryJson = countriesJson.getJSONObject(countryIndex);
                    Country2 country = new Country2();
                    // Country ids are lowercased with the root locale. Names are kept
                    // as given.
                    country.updateCountryId(countryJson.getString("countryId").toLowerCase(Locale.ROOT));
                    country.updateCountryName(countryJson.getString("countryName"));
                    // Every country starts unchecked (false), so the parser itself never marks a
                    // selection.
                    CheckableItem<Country2> checkableCountry = new CheckableItem<>(country, false);
                    region.getSegments().add(checkableCountry);
                }
                continent.getItems().add(region);
            }
            resultList.add(continent);
        }
        return resultList;
    }

}
