/*
 * Stores a feed category keyed by categoryId in Realm and lets it travel between Android
 * components as a Parcelable. Instances come from the two-argument constructor, from a server JSON
 * object or from a Parcel. The Parcel constructor reads the three string fields in exactly the
 * order writeToParcel writes them, and CREATOR is how the platform reaches that constructor.
 */
package uk.co.obsania.solacelivetracking.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmFeedCategory extends RealmObject implements Parcelable {
    @PrimaryKey
    private String categoryId;
    private String categoryName;
    private String categoryTypeId;

    public RealmFeedCategory() {
        // Empty constructor needed for reflection
    }

    /**
     * Leaves categoryTypeId null, so writeToParcel writes a null string for it.
     */
    public RealmFeedCategory(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public RealmFeedCategory(JSONObject serverObject) throws JSONException {
        // Builds realm objects from json objects
        setCategoryId(JsonUtil.optString(serverObject, "categoryId"));
        setCategoryName(JsonUtil.optString(serverObject, "categoryName"));
        setCategoryTypeId(JsonUtil.optString(serverObject, "categoryTypeId"));
    }

    public Object getPrimaryKey() {
        return getCategoryId();
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryTypeId() {
        return categoryTypeId;
    }

    public void setCategoryTypeId(String categoryTypeId) {
        this.categoryTypeId = categoryTypeId;
    }

    // Required for Parcelable implementation
    private RealmFeedCategory(Parcel in) {
        // Reads must follow writeToParcel's order (id, name, type id); reordering either side
        // would put values into the wrong fields.
        setCategoryId(in.readString());
        setCategoryName(in.readString());
        setCategoryTypeId(in.readString());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no content flags are reported.
        return 0;
    }

    // Required for Parcelable implementation
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getCategoryId());
        dest.writeString(getCategoryName());
        dest.writeString(getCategoryTypeId());
    }

    // Required for Parcelable implementation
    public static final Parcelable.Creator<RealmFeedCategory> CREATOR = new Parcelable.Creator<RealmFeedCategory>() {
        // Called by the platform when unparceling; hands the Parcel to the private constructor
        // above.
        public RealmFeedCategory createFromParcel(Parcel in) {
            return new RealmFeedCategory(in);
        }

        public RealmFeedCategory[] newArray(int size) {
            return new RealmFeedCategory[size];
        }
    };

    public String getPrimaryKeyName() {
        return "categoryId";
    }

}
