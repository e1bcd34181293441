/*
 * Describes a kind of user location with an id, a name, a deleted flag and a category id. It can
 * be built from a JSON object, a stored UserLocationType2 record, or an Android Parcel, and
 * writeToParcel lays the fields out in the order the Parcel constructor reads them. Only the
 * parcel path carries categoryId; the JSON and record constructors leave it null until
 * setCategoryId is called.
 */
package uk.co.obsania.solacelivetracking.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.UserLocationType2;
import util.JsonFields;

public class LocationType implements Parcelable {

    private  String categoryId;
    private  boolean isDeleted;
    private  String userLocationTypeId;
    private  String userLocationTypeName;

    public static final Creator<LocationType> CREATOR = new Creator<LocationType>() {
        public LocationType createFromParcel(Parcel in) {
            return new LocationType(in);
        }

        public LocationType[] newArray(int size) {
            return new LocationType[size];
        }
    };

    public LocationType() {
    }

    /**
     * Reads the id, name, deleted flag and category id in the order writeToParcel writes them; the
     * flag comes back true only for byte value 1.
     */
    public LocationType(Parcel parcel) {
        userLocationTypeId = parcel.readString();
        userLocationTypeName = parcel.readString();
        isDeleted = parcel.readByte() == (byte) 1;
        categoryId = parcel.readString();
    }

    /**
     * The name and isDeleted use org.json's strict getters, which throw JSONException when the key
     * is missing or cannot be converted, while the id goes through JsonFields.
     */
    public LocationType(JSONObject jsonObject) throws JSONException {
        userLocationTypeId = JsonFields.getString(jsonObject, "userLocationTypeId");
        userLocationTypeName = jsonObject.getString("userLocationTypeName");
        isDeleted = jsonObject.getBoolean("isDeleted");
    }

    public LocationType(UserLocationType2 userLocationTypeRecord) {
        userLocationTypeId = userLocationTypeRecord.getUserLocationTypeId();
        userLocationTypeName = userLocationTypeRecord.getUserLocationTypeName();
        // categoryId is not set here, so it stays null.
        isDeleted = userLocationTypeRecord.isDeleted();
    }

    public int describeContents() {
        return 0;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getUserLocationTypeId() {
        return userLocationTypeId;
    }

    public String getUserLocationTypeName() {
        return userLocationTypeName;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setUserLocationTypeId(String userLocationTypeId) {
        this.userLocationTypeId = userLocationTypeId;
    }

    public void setUserLocationTypeName(String userLocationTypeName) {
        this.userLocationTypeName = userLocationTypeName;
    }

    /**
     * The layout is id, name, deleted flag as a single byte (1 or 0), then category id, and the
     * Parcel constructor must keep this order.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(userLocationTypeId);
        parcel.writeString(userLocationTypeName);
        parcel.writeByte((byte) (isDeleted ? 1 : 0));
        parcel.writeString(categoryId);
    }
}
