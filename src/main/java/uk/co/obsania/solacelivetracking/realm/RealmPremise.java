/*
 * Stores a customer premise, with its location, group, description, risk, alert radius, staff
 * count and country, as a Realm object keyed by premiseId. Instances come from a server JSON
 * object, from a Parcel, or empty through the no-argument constructor that Realm requires.
 * getPrimaryKey and getPrimaryKeyName expose the key without naming the type. writeToParcel and
 * the private Parcel constructor carry all eleven fields in one fixed order.
 */
package uk.co.obsania.solacelivetracking.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmPremise extends RealmObject implements Parcelable {

    /**
     * As the primary key, premiseId allows at most one stored premise per id.
     */
    @PrimaryKey
    private String premiseId;
    private String premiseName;
    /**
     * Latitude and longitude are plain doubles with no range check here; they are taken unchanged
     * from JSON or a Parcel.
     */
    private double latitude;
    private double longitude;
    private String premiseGroupId;
    private String premiseDescription;
    private String customerId;
    private String riskId;
    private int alertRadius;
    private int noOfStaff;
    private String countryId;

    public RealmPremise() {}

    // constructor for converting json data to container data type
    public RealmPremise(JSONObject jsonObject) throws JSONException
    {
        setPremiseId(JsonUtil.optString(jsonObject, "premiseId"));
        setPremiseName(JsonUtil.optString(jsonObject, "premiseName"));
        // getDouble makes latitude and longitude required. A missing or non-numeric value throws
        // JSONException and no premise is built, whereas the string fields go through
        // JsonUtil.optString.
        setLatitude(jsonObject.getDouble("latitude"));
        setLongitude(jsonObject.getDouble("longitude"));
        setPremiseGroupId(JsonUtil.optString(jsonObject, "premiseGroupId"));
        setPremiseDescription(JsonUtil.optString(jsonObject, "premiseDescription"));
        setCustomerId(JsonUtil.optString(jsonObject, "customerId"));
        setRiskId(JsonUtil.optString(jsonObject, "riskId"));
        // optInt falls back to 0 when the key is missing or not numeric, so an absent alertRadius
        // or noOfStaff is stored the same as an explicit 0.
        setAlertRadius(jsonObject.optInt("alertRadius", 0));
        setNoOfStaff(jsonObject.optInt("noOfStaff", 0));
        setCountryId(JsonUtil.optString(jsonObject, "countryId"));
    }

    /**
     * Gets the value of the primary key for this object.
     */
    public Object getPrimaryKey() {
        // Returns premiseId, the @PrimaryKey field; it stays null until it is set.
        return premiseId;
    }

    /**
     * Gets the primary key property name.
     */
    public String getPrimaryKeyName() {
        return "premiseId";
    }

    // getters and setters
    public String getPremiseId() {
        return premiseId;
    }

    public void setPremiseId(String premiseId) {
        this.premiseId = premiseId;
    }

    public String getPremiseName() {
        return premiseName;
    }

    public void setPremiseName(String premiseName) {
        this.premiseName = premiseName;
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

    public String getPremiseGroupId() {
        return premiseGroupId;
    }

    public void setPremiseGroupId(String premiseGroupId) {
        this.premiseGroupId = premiseGroupId;
    }

    public String getPremiseDescription() {
        return premiseDescription;
    }

    public void setPremiseDescription(String premiseDescription) {
        this.premiseDescription = premiseDescription;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getRiskId() {
        return riskId;
    }

    public void setRiskId(String riskId) {
        this.riskId = riskId;
    }

    public int getAlertRadius() {
        return alertRadius;
    }

    public void setAlertRadius(int alertRadius) {
        this.alertRadius = alertRadius;
    }

    public int getNoOfStaff() {
        return noOfStaff;
    }

    public void setNoOfStaff(int noOfStaff) {
        this.noOfStaff = noOfStaff;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    // parcelable initialization constructor **************************************************************
    private RealmPremise(Parcel in) {
        // Reads the values in exactly the order writeToParcel writes them. Strings, doubles and
        // ints each use their matching read call, so changing a field means editing both methods
        // together.
        premiseId = in.readString();
        premiseName = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        premiseGroupId = in.readString();
        premiseDescription = in.readString();
        customerId = in.readString();
        riskId = in.readString();
        alertRadius = in.readInt();
        noOfStaff = in.readInt();
        countryId = in.readString();
    }

    // creator
    public static final Creator<RealmPremise> CREATOR = new Creator<RealmPremise>() {
        @Override
        public RealmPremise createFromParcel(Parcel in) {
            return new RealmPremise(in);
        }

        @Override
        public RealmPremise[] newArray(int size) {
            return new RealmPremise[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the layout that the Parcel constructor reads, and string
        // fields may be null.
        dest.writeString(premiseId);
        dest.writeString(premiseName);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(premiseGroupId);
        dest.writeString(premiseDescription);
        dest.writeString(customerId);
        dest.writeString(riskId);
        dest.writeInt(alertRadius);
        dest.writeInt(noOfStaff);
        dest.writeString(countryId);
    }
}
