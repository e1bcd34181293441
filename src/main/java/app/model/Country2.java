/*
 * Describes a country with its coordinates, risk id, ISO code and three emergency numbers, stored
 * in Realm under countryId and passed between Android components as a Parcelable. It can be built
 * from JSON, copied field by field from a Country object, or rebuilt from a Parcel through
 * CREATOR. The Parcel constructor and writeToParcel share one fixed field order that must stay in
 * step.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import util.JsonFields;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.Country;

public class Country2 extends RealmObject implements Parcelable {

    /**
     * Realm allows only one stored Country2 per countryId.
     */
    @PrimaryKey
    private String countryId;

    private String countryName;

    private double latitude;

    private double longitude;

    private String riskId;

    private String isoCode;

    private String ambulanceNumber;

    private String fireNumber;

    private String policeNumber;

    /**
     * Realm needs this public no-argument constructor to create instances itself.
     */
    public Country2() {
    }

    public Country2(JSONObject jsonObject) throws JSONException {
        setCountryId(JsonFields.getString(jsonObject, "countryId"));
        setCountryName(JsonFields.getString(jsonObject, "countryName"));
        // getDouble throws JSONException if latitude or longitude is missing or not numeric, which
        // aborts the whole construction.
        setLatitude(jsonObject.getDouble("latitude"));
        setLongitude(jsonObject.getDouble("longitude"));
        setRiskId(JsonFields.getString(jsonObject, "riskId"));
        setIsoCode(JsonFields.getString(jsonObject, "isoCode"));
        // The three emergency numbers use optString, so a missing key gives a default value rather
        // than an exception.
        setAmbulanceNumber(jsonObject.optString("ambulanceNumber"));
        setFireNumber(jsonObject.optString("fireNumber"));
        setPoliceNumber(jsonObject.optString("policeNumber"));
    }

    /**
     * Copies all nine fields from a Country through its getters; no JSON or Parcel is involved.
     */
    public Country2(Country country) {
        setCountryId(country.getCountryId());
        setCountryName(country.getCountryName());
        setLatitude(country.getLatitude());
        setLongitude(country.getLongitude());
        setRiskId(country.getRiskId());
        setIsoCode(country.getIsoCode());
        setAmbulanceNumber(country.getAmbulanceNumber());
        setFireNumber(country.getFireNumber());
        setPoliceNumber(country.getPoliceNumber());
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    /**
     * Has the same effect as setCountryId; the update methods here and below add no checks of
     * their own.
     */
    public void updateCountryId(String countryId) {
        setCountryId(countryId);
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void updateCountryName(String countryName) {
        setCountryName(countryName);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getRiskId() {
        return riskId;
    }

    public void setRiskId(String riskId) {
        this.riskId = riskId;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    public String getAmbulanceNumber() {
        return ambulanceNumber;
    }

    public void setAmbulanceNumber(String ambulanceNumber) {
        this.ambulanceNumber = ambulanceNumber;
    }

    public void updateAmbulanceNumber(String ambulanceNumber) {
        setAmbulanceNumber(ambulanceNumber);
    }

    public String getFireNumber() {
        return fireNumber;
    }

    public void setFireNumber(String fireNumber) {
        this.fireNumber = fireNumber;
    }

    public void updateFireNumber(String fireNumber) {
        setFireNumber(fireNumber);
    }

    public String getPoliceNumber() {
        return policeNumber;
    }

    public void setPoliceNumber(String policeNumber) {
        this.policeNumber = policeNumber;
    }

    public void updatePoliceNumber(String policeNumber) {
        setPoliceNumber(policeNumber);
    }

    /**
     * Reads in exactly the order writeToParcel writes, seven strings and two doubles; inserting or
     * moving a field in one place without the other shifts every later value.
     */
    private Country2(Parcel parcel) {
        setCountryId(parcel.readString());
        setCountryName(parcel.readString());
        setLatitude(parcel.readDouble());
        setLongitude(parcel.readDouble());
        setRiskId(parcel.readString());
        setIsoCode(parcel.readString());
        setAmbulanceNumber(parcel.readString());
        setFireNumber(parcel.readString());
        setPoliceNumber(parcel.readString());
    }

    /**
     * Android calls createFromParcel to rebuild a Country2 on the receiving side and newArray to
     * size arrays of them.
     */
    public static final Parcelable.Creator<Country2> CREATOR = new Parcelable.Creator<Country2>() {
        @Override
        public Country2 createFromParcel(Parcel parcel) {
            return new Country2(parcel);
        }

        @Override
        public Country2[] newArray(int size) {
            return new Country2[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero reports that the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each write pairs with the read at the same position in the private Parcel constructor;
        // for example the two doubles come third and fourth, right after countryId and
        // countryName.
        parcel.writeString(getCountryId());
        parcel.writeString(getCountryName());
        parcel.writeDouble(getLatitude());
        parcel.writeDouble(getLongitude());
        parcel.writeString(getRiskId());
        parcel.writeString(getIsoCode());
        parcel.writeString(getAmbulanceNumber());
        parcel.writeString(getFireNumber());
        parcel.writeString(getPoliceNumber());
    }

}
