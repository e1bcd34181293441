/*
 * Holds one country's record, with its position, risk id, ISO code and emergency numbers, as a
 * Realm-stored object. It can be filled from a server JSON object or from a Country model, and it
 * is Parcelable so it can be handed between Android components. Parcelling works through a pair:
 * writeToParcel flattens the fields and the private Parcel constructor, reached through CREATOR,
 * reads them back in the same order.
 */
package uk.co.obsania.solacelivetracking.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.Country;

public class RealmCountry extends RealmObject implements Parcelable {
    /* Public Fields */
    public static final Parcelable.Creator<RealmCountry> CREATOR
            = new Parcelable.Creator<RealmCountry>() {
        // Android calls this when rebuilding a RealmCountry from a Parcel, and it hands off to the
        // private constructor that reads the fields back.
        @Override
        public RealmCountry createFromParcel(Parcel in) {
            return new RealmCountry(in);
        }

        @Override
        public RealmCountry[] newArray(int size) {
            // Returns an array filled with nulls, which the Parcel machinery uses when
            // unparcelling arrays of countries.
            return new RealmCountry[size];
        }
    };

    /* Private Fields */
    @PrimaryKey
    private String countryId;
    private String countryName;
    private double latitude;
    private double longitude;
    private String riskId;
    private String ambulanceNumber;
    private String fireNumber;
    private String policeNumber;
    private String isoCode;

    /* Constructors */
    public RealmCountry() {}

    /**
     * Constructs a Realm object from JSONObject
     *
     * @param json Object to convert
     * @throws JSONException
     */
    public RealmCountry(JSONObject json) throws JSONException {
        this.setCountryId(JsonUtil.optString(json, "countryId"));
        this.setCountryName(JsonUtil.optString(json, "countryName"));
        // getDouble throws JSONException if latitude or longitude is missing or not numeric, so
        // the whole constructor fails, while the string fields are read leniently.
        this.setLatitude(json.getDouble("latitude"));
        this.setLongitude(json.getDouble("longitude"));
        this.setRiskId(JsonUtil.optString(json, "riskId"));
        this.setIsoCode(JsonUtil.optString(json, "isoCode"));
        // The three emergency numbers use org.json's own optString, which gives an empty string
        // for an absent key rather than failing.
        this.setAmbulanceNumber(json.optString("ambulanceNumber"));
        this.setFireNumber(json.optString("fireNumber"));
        this.setPoliceNumber(json.optString("policeNumber"));
    }

    /**
     * Constructs a Realm object from non-realm Country Object
     *
     * @param country Object to convert
     */
    public RealmCountry(Country country) {
        this.setCountryId(country.getCountryId());
        this.setCountryName(country.getCountryName());
        this.setLatitude(country.getLatitude());
        this.setLongitude(country.getLongitude());
        this.setRiskId(country.getRiskId());
        this.setIsoCode(country.getIsoCode());
        this.setAmbulanceNumber(country.getAmbulanceNumber());
        this.setFireNumber(country.getFireNumber());
        this.setPoliceNumber(country.getPoliceNumber());
    }

    /**
     * Returns value of object's primary key
     *
     * @return Primary key value
     */
    public Object getPrimaryKey() {
        // Returns countryId, the field marked @PrimaryKey, typed as Object so callers can handle
        // keys generically.
        return getCountryId();
    }

    /**
     * Gets name of object's primary key
     *
     * @return Primary key name
     */
    public String getPrimaryKeyName() {
        // This literal must match the primary key field's name, so renaming countryId means
        // changing this string too.
        return "countryId";
    }

    /* Public Methods */
    public String getCountryId() {
        return countryId;
    }


    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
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

    public String getFireNumber() {
        return fireNumber;
    }

    public void setFireNumber(String fireNumber) {
        this.fireNumber = fireNumber;
    }

    public String getPoliceNumber() {
        return policeNumber;
    }

    public void setPoliceNumber(String policeNumber) {
        this.policeNumber = policeNumber;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: id, name, latitude, longitude,
     * risk id, the three emergency numbers, then isoCode. A mismatch would put values into the
     * wrong fields.
     */
    private RealmCountry(Parcel in) {
        setCountryId(in.readString());
        setCountryName(in.readString());
        setLatitude(in.readDouble());
        setLongitude(in.readDouble());
        setRiskId(in.readString());
        setAmbulanceNumber(in.readString());
        setFireNumber(in.readString());
        setPoliceNumber(in.readString());
        setIsoCode(in.readString());
    }

    @Override
    public int describeContents() {
        // Zero signals the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with the Parcel constructor. Any new field must be
        // added at the same position in both methods.
        dest.writeString(getCountryId());
        dest.writeString(getCountryName());
        dest.writeDouble(getLatitude());
        dest.writeDouble(getLongitude());
        dest.writeString(getRiskId());
        dest.writeString(getAmbulanceNumber());
        dest.writeString(getFireNumber());
        dest.writeString(getPoliceNumber());
        dest.writeString(getIsoCode());
    }
}
