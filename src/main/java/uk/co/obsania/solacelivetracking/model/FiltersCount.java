/*
 * An immutable pair of counts, a total item count and a per-user item count. It can be built
 * directly, copied, parsed from JSON, or passed between Android components as a Parcelable.
 */
package uk.co.obsania.solacelivetracking.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class FiltersCount implements Parcelable {


    /**
     * Android uses this creator to unparcel, rebuilding each instance through the private Parcel
     * constructor.
     */
    public static final Creator<FiltersCount> CREATOR = new Creator<FiltersCount>() {
        @Override
        public FiltersCount createFromParcel(Parcel in) {
            return new FiltersCount(in);
        }

        @Override
        public FiltersCount[] newArray(int size) {
            return new FiltersCount[size];
        }
    };
    public final int itemsCount;
    public final int userItemsCount;

    public FiltersCount(int itemsCount, int userItemsCount) {
        this.itemsCount = itemsCount;
        this.userItemsCount = userItemsCount;
    }

    /**
     * Reads the two ints in the same order writeToParcel writes them. Swapping the order on either
     * side would silently exchange the two counts.
     */
    private FiltersCount(Parcel in) {
        itemsCount = in.readInt();
        userItemsCount = in.readInt();
    }

    public FiltersCount(FiltersCount filtersCount) {
        itemsCount = filtersCount.itemsCount;
        userItemsCount = filtersCount.userItemsCount;
    }

    /**
     * getInt throws JSONException when either key is missing or cannot be read as an int, so
     * partial JSON never produces a FiltersCount.
     */
    public static FiltersCount fromJson(JSONObject json) throws JSONException {
        int itemsCount = json.getInt("itemsCount");
        int userItemsCount = json.getInt("userItemsCount");
        return new FiltersCount(itemsCount, userItemsCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemsCount);
        dest.writeInt(userItemsCount);
    }
}
