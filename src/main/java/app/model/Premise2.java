/*
 * Describes a premise with its location, group, description, owning customer, risk, country, alert
 * radius and staff count, stored in Realm under premiseId and passed between Android components as
 * a Parcelable. Instances come from JSON, from a Parcel through CREATOR, or from the no-argument
 * constructor Realm uses. writeToParcel and the Parcel constructor must list the eleven fields in
 * the same order and with the same types.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import util.JsonFields;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class Premise2 extends RealmObject implements Parcelable {

    /**
     * Realm allows only one stored Premise2 per premiseId.
     */
    @PrimaryKey
    private String premiseId;

    private String premiseName;

    private double latitude;

    private double longitude;

    /**
     * Can be matched against PremiseGroup2.premiseGroupId, just as countryId can against
     * Country2.countryId.
     */
    private String premiseGroupId;

    private String premiseDescription;

    private String customerId;

    private String riskId;

    /**
     * Plain int with no unit attached in this class; a value absent from the JSON becomes 0.
     */
    private int alertRadius;

    private int noOfStaff;

    private String countryId;

    public Premise2() {
    }

    public Premise2(JSONObject jsonObject) throws JSONException {
        setPremiseId(JsonFields.getString(jsonObject, "premiseId"));
        setPremiseName(JsonFields.getString(jsonObject, "premiseName"));
        // getDouble throws JSONException when a coordinate is missing or not a number, so the
        // premise is not built at all.
        setLatitude(jsonObject.getDouble("latitude"));
        setLongitude(jsonObject.getDouble("longitude"));
        setPremiseGroupId(JsonFields.getString(jsonObject, "premiseGroupId"));
        setPremiseDescription(JsonFields.getString(jsonObject, "premiseDescription"));
        setCustomerId(JsonFields.getString(jsonObject, "customerId"));
        setRiskId(JsonFields.getString(jsonObject, "riskId"));
        // optInt falls back to 0 when the key is missing or cannot be read as a number, while a
        // numeric string is converted, so {"alertRadius":"25"} gives 25 and {"alertRadius":"x"}
        // gives 0 instead of an exception.
        setAlertRadius(jsonObject.optInt("alertRadius", 0));
        setNoOfStaff(jsonObject.optInt("noOfStaff", 0));
        setCountryId(JsonFields.getString(jsonObject, "countryId"));
    }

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

    /**
     * Reads seven strings, two doubles and two ints in the order writeToParcel writes them; a
     * mismatch in type or order misreads every later field.
     */
    private Premise2(Parcel parcel) {
        setPremiseId(parcel.readString());
        setPremiseName(parcel.readString());
        setLatitude(parcel.readDouble());
        setLongitude(parcel.readDouble());
        setPremiseGroupId(parcel.readString());
        setPremiseDescription(parcel.readString());
        setCustomerId(parcel.readString());
        setRiskId(parcel.readString());
        setAlertRadius(parcel.readInt());
        setNoOfStaff(parcel.readInt());
        setCountryId(parcel.readString());
    }

    /**
     * Android uses this to rebuild Premise2 objects, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Premise2> CREATOR = new Parcelable.Creator<Premise2>() {
        @Override
        public Premise2 createFromParcel(Parcel parcel) {
            return new Premise2(parcel);
        }

        @Override
        public Premise2[] newArray(int size) {
            return new Premise2[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getPremiseId());
        parcel.writeString(getPremiseName());
        parcel.writeDouble(getLatitude());
        parcel.writeDouble(getLongitude());
        parcel.writeString(getPremiseGroupId());
        parcel.writeString(getPremiseDescription());
        parcel.writeString(getCustomerId());
        parcel.writeString(getRiskId());
        // The two ints go ninth and tenth and countryId last, matching readInt, readInt,
        // readString in the Parcel constructor.
        parcel.writeInt(getAlertRadius());
        parcel.writeInt(getNoOfStaff());
        parcel.writeString(getCountryId());
    }

}
