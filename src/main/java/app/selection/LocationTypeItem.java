/*
 * Wraps a LocationType as a titled list item with an icon that can be sent in a Parcel. The title
 * is the user location type name. The icon is the marker drawable for the type id, or a
 * question-mark drawable when the lookup yields no resource.
 */
package app.selection;

import app.geofence.AppUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import items.IconItem;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.LocationType;

public class LocationTypeItem implements Parcelable, IconItem {

    public final LocationType locationType;

    public LocationTypeItem(LocationType locationType) {
        this.locationType = locationType;
    }

    private LocationTypeItem(Parcel in) {
        // Reads back the single parcelable written in writeToParcel; the read and the write must
        // stay in the same order.
        this.locationType = in.readParcelable(LocationType.class.getClassLoader());
    }

    @Override
    public String getTitle() {
        return locationType.getUserLocationTypeName();
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public Drawable getIcon(Context context) {
        // A result of 0 is not a valid resource id and selects the question-mark fallback.
        int iconId = AppUtils.getMarkerIconRes(context, locationType.getUserLocationTypeId());
        return ContextCompat.getDrawable(context,
                iconId == 0 ? R.drawable.ic_question_mark : iconId);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(locationType, 0);
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild items from a Parcel.
     */
    public static final Creator<LocationTypeItem> CREATOR = new Creator<LocationTypeItem>() {
        @Override
        public LocationTypeItem createFromParcel(Parcel in) {
            return new LocationTypeItem(in);
        }

        @Override
        public LocationTypeItem[] newArray(int size) {
            return new LocationTypeItem[size];
        }
    };
}
