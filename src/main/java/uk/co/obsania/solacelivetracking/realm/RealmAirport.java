/*
 * Holds an airport as a Realm record keyed by airportId, filled from an Airport model object or
 * from a JSON object and read back through getters only. Its fields match those Migration creates
 * for RealmAirport in case 1. Equality and hashing use airportId alone, so two instances with the
 * same key compare equal whatever their other fields hold.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.Airport;

public class RealmAirport extends RealmObject{
    @PrimaryKey
    private String airportId;
    private String name;
    private String ident;
    private String iataCode;
    private double latitudeDeg;
    private double longitudeDeg;
    private double elevationFt;
    private String continentCode;
    private String countryCode;
    private String countryId;

    public RealmAirport() {}

    public RealmAirport(Airport airport){
        this.airportId = airport.getAirportId();
        this.name = airport.getName();
        this.ident = airport.getIdent();
        this.iataCode = airport.getIataCode();
        this.latitudeDeg = airport.getLatitudeDeg();
        this.longitudeDeg = airport.getLongitudeDeg();
        this.elevationFt = airport.getElevationFt();
        this.continentCode = airport.getContinentCode();
        this.countryCode = airport.getCountryCode();
        // The null check keeps a missing country id as null instead of calling toString on it,
        // which would throw NullPointerException.
        this.countryId = airport.getCountryId() == null ? null :airport.getCountryId().toString();
    }

    public RealmAirport(JSONObject airport) throws org.json.JSONException {
        this.airportId = JsonUtil.optString(airport, "airportId");
        this.name = JsonUtil.optString(airport, "name");
        this.ident = JsonUtil.optString(airport, "ident");
        this.iataCode = JsonUtil.optString(airport, "iataCode");
        // The JSON keys for coordinates and elevation are snake_case, such as latitude_deg, while
        // the other keys read here are camelCase.
        this.latitudeDeg = JsonUtil.optDouble(airport, "latitude_deg");
        this.longitudeDeg = JsonUtil.optDouble(airport, "longitude_deg");
        this.elevationFt = JsonUtil.optDouble(airport, "elevation_ft");
        this.continentCode = JsonUtil.optString(airport, "continentCode");
        this.countryCode = JsonUtil.optString(airport, "countryCode");
        if(JsonUtil.optString(airport, "countryId") == null){
            this.countryId = null;
        }
        else{
            this.countryId = JsonUtil.optString(airport, "countryId");
        }
    }

    public String getAirportId() {
        return airportId;
    }

    public String getName() {
        return name;
    }

    public String getIdent() {
        return ident;
    }

    public String getIataCode() {
        return iataCode;
    }

    public double getLatitudeDeg() {
        return latitudeDeg;
    }

    public double getLongitudeDeg() {
        return longitudeDeg;
    }

    public double getElevationFt() {
        return elevationFt;
    }

    public String getContinentCode() {
        return continentCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryId() {
        return countryId;
    }

    @Override
    public boolean equals(Object o) {
        // Compares by key only; the other object's airportId is dereferenced, so it must not be
        // null or this throws NullPointerException.
        return o instanceof RealmAirport && ((RealmAirport) o).airportId.equals(this.airportId);
    }

    @Override
    public int hashCode() {
        // Hashes the key string, so instances that are equal under equals always give the same
        // hash.
        return this.airportId.toString().hashCode();
    }
}
