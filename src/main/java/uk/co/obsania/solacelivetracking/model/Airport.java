/*
 * Holds one airport record parsed from a JSON object, with its identifiers, position, elevation
 * and location codes. Fields are set only in the constructor and read through getters.
 * ManualItineraryFragment.onAirportSelected turns the name, latitude and longitude into a
 * PlaceDetails and passes the country id, as a string or null, to the chosen leg. Equality and
 * hash code both rest on airportId alone, so two objects with the same id count as the same
 * airport in sets and maps.
 */
package uk.co.obsania.solacelivetracking.model;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.annotation.Nullable;

import util.JsonFields;

public class Airport
{
    private String airportId;
    private String name;
    private String ident;
    private String iataCode;
    private double latitudeDeg;
    private double longitudeDeg;
    private double elevationFt;
    private String continentCode;
    private String countryCode;

    private UUID countryId;

    /**
     * Coordinates and elevation are read from snake_case keys (latitude_deg, longitude_deg,
     * elevation_ft), while every other field uses a camelCase key.
     */
    public Airport(JSONObject json) throws JSONException
    {
        airportId = JsonFields.getString(json, "airportId");
        name = JsonFields.getString(json, "name");
        ident = JsonFields.getString(json, "ident");
        iataCode = JsonFields.getString(json, "iataCode");
        latitudeDeg = JsonFields.getDouble(json, "latitude_deg");
        longitudeDeg = JsonFields.getDouble(json, "longitude_deg");
        elevationFt = JsonFields.getDouble(json, "elevation_ft");
        continentCode = JsonFields.getString(json, "continentCode");
        countryCode = JsonFields.getString(json, "countryCode");

        // countryId is parsed as a UUID only when its string value is non-null; otherwise it stays
        // null, and the fragment then passes a null country id on to the itinerary.
        if (JsonFields.getString(json, "countryId") != null)
        {
            countryId = JsonFields.getUuid(json, "countryId");
        }
        else
        {
            countryId = null;
        }
    }

    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (obj instanceof Airport)
        {
            Airport other = (Airport) obj;
            return other.airportId.equals(this.airportId);
        }
        return false;
    }

    public String getAirportId()
    {
        return airportId;
    }

    public String getContinentCode()
    {
        return continentCode;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public UUID getCountryId()
    {
        return countryId;
    }

    public double getElevationFt()
    {
        return elevationFt;
    }

    public String getIataCode()
    {
        return iataCode;
    }

    public String getIdent()
    {
        return ident;
    }

    public double getLatitudeDeg()
    {
        return latitudeDeg;
    }

    public double getLongitudeDeg()
    {
        return longitudeDeg;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public int hashCode()
    {
        return airportId.toString().hashCode();
    }
}
