package uk.co.obsania.solacelivetracking.filters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.LocationType;
import uk.co.obsania.solacelivetracking.util.Utilities;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedModel;

/**
 * Filter row for a location type. The title, the icon and the parcel contents all come from the
 * wrapped LocationType.
 */
public class DrawableLocationType implements Parcelable, CheckedModel {

    //region Parcelable
    private DrawableLocationType(Parcel in){
        // Reads back the single parcelable that writeToParcel writes. The two must change together
        // if fields are added.
        this.locationType = in.readParcelable(LocationType.class.getClassLoader());
    }
    public static final Creator<DrawableLocationType> CREATOR = new Creator<DrawableLocationType>() {
        @Override
        public DrawableLocationType createFromParcel(Parcel in) {
            return new DrawableLocationType(in);
        }

        @Override
        public DrawableLocationType[] newArray(int size) {
            return new DrawableLocationType[size];
        }
    };

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel out, int flags) { out.writeParcelable(locationType,0); }
    //endregion


    public final LocationType locationType;

    /**
     * Kept by reference. It must not be null, because getTitle and getDrawable dereference it.
     */
    public DrawableLocationType(LocationType mLocationType){
        this.locationType = mLocationType;
    }

    /**
     * The title is the user location type name, not the location type's own name.
     */
    @Override
    public String getTitle() { return locationType.getUserLocationTypeName(); }

    @Override
    public Drawable getDrawable(Context context){
        // Attempt to locate the drawable resource int.
        int resId = Utilities.resourceIdForLocationTypeDrawable(context, locationType.getUserLocationTypeId());
        // resourceIdForLocationTypeDrawable will return 0 if not found. When a resource with an id
        // of 0 is used it throws a resource not found exception.
        if(resId != 0) {
            // The icon was located, return it.
            return ContextCompat.getDrawable(context, resId);
        }else{
            // The icon could not be located, use the question mark.
            return ContextCompat.getDrawable(context, R.drawable.ic_question_mark);
        }
    }

}
