/*
 * Stores a user location type as a Realm record keyed by userLocationTypeId and makes it
 * Parcelable for passing between Android components. The JSON constructor fills the id, name and
 * deleted flag but not categoryId, which stays null until setCategoryId is called. The Parcel path
 * carries all four fields, writing and reading them in the same order: id, name, deleted flag,
 * category id.
 */
package uk.co.obsania.solacelivetracking.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmLocationType extends RealmObject implements Parcelable {

    @PrimaryKey
    private String userLocationTypeId;
    private String userLocationTypeName;
    private boolean isDeleted;
    private String categoryId;

    public RealmLocationType() {
        // Empty for reflection
    }

    public RealmLocationType(JSONObject serverObject) throws JSONException {
        // Builds realm objects from json objects
        setUserLocationTypeId(JsonUtil.optString(serverObject, "userLocationTypeId"));
        setUserLocationTypeName(serverObject.getString("userLocationTypeName"));
        // getBoolean throws JSONException if isDeleted is missing or cannot be read as a boolean;
        // getString on the line above does the same for a missing name.
        setDeleted(serverObject.getBoolean("isDeleted"));
    }

    public Object getPrimaryKey() {
        return getUserLocationTypeId();
    }

    public String getUserLocationTypeId() {
        return userLocationTypeId;
    }

    public void setUserLocationTypeId(String userLocationTypeId) {
        this.userLocationTypeId = userLocationTypeId;
    }

    public String getUserLocationTypeName() {
        return userLocationTypeName;
    }

    public void setUserLocationTypeName(String userLocationTypeName) {
        this.userLocationTypeName = userLocationTypeName;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public RealmLocationType(Parcel in) {
        setUserLocationTypeId(in.readString());
        setUserLocationTypeName(in.readString());
        // Only a byte of 1 reads back as true; writeToParcel writes 1 for deleted and 0 otherwise,
        // so a deleted type round-trips as true and any other type as false.
        setDeleted(in.readByte() == 1);
        setCategoryId(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getUserLocationTypeId());
        dest.writeString(getUserLocationTypeName());
        dest.writeByte((byte) (isDeleted() ? 1 : 0));
        dest.writeString(getCategoryId());
    }

    /**
     * Used by the platform to rebuild instances from a Parcel; newArray sizes the arrays used when
     * several are unparceled at once.
     */
    public static final Parcelable.Creator<RealmLocationType> CREATOR = new Parcelable.Creator<RealmLocationType>() {
        public RealmLocationType createFromParcel(Parcel in) {
            return new RealmLocationType(in);
        }

        public RealmLocationType[] newArray(int size) {
            return new RealmLocationType[size];
        }
    };

    public String getPrimaryKeyName() {
        return "userLocationTypeId";
    }
}
