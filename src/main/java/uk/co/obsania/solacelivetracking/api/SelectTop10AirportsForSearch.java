/*
 * Asks the server for airports that match some text and builds an Airport from each element of the
 * top-level JSON array. The results are appended to a list, and on error that list is replaced
 * with an empty one.
 */
package uk.co.obsania.solacelivetracking.api;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.obsania.solacelivetracking.api.task.JsonArrayApiAsyncTask;
import uk.co.obsania.solacelivetracking.model.Airport;

public class SelectTop10AirportsForSearch extends JsonArrayApiAsyncTask {
    private ArrayList<Airport> airports = new ArrayList<>();

    public SelectTop10AirportsForSearch(Context context, String searchText) {
        // The text is placed as given: lon gives text=lon.
        super(context, SolaceSecureAPI.AIRPORT_SEARCH, String.format("text=%s", searchText));
    }

    public ArrayList<Airport> getAirports() {
        return airports;
    }

    @Override
    protected void onError(Exception error) {
        super.onError(error);
        // Assigns a new empty list instead of clearing the old one, so a list reference taken
        // earlier from getAirports is not emptied.
        airports = new ArrayList<>();
    }

    @Override
    protected void readJson(JSONArray jsonArray) throws JSONException {
        // An empty array yields no airports. Each element must be an object, or getJSONObject
        // throws.
        for (int j = 0; j < jsonArray.length(); j++) {
            airports.add(new Airport(jsonArray.getJSONObject(j)));
        }
    }
}
