/*
 * Wraps a Vessel as a list item with the vessel's name as its title and a fixed GPS icon, and lets
 * it travel in a Parcel by writing the vessel as one nested parcelable.
 */
package app.selection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.content.res.AppCompatResources;

import app.model.VesselDetails;

import items.IconItem;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Vessel;

public class VesselItem implements Parcelable, IconItem {

    public final Vessel vessel;

    public VesselItem(Vessel vessel) {
        this.vessel = vessel;
    }

    private VesselItem(Parcel in) {
        // Reads back the one parcelable that writeToParcel writes.
        this.vessel = in.readParcelable(VesselDetails.class.getClassLoader());
    }

    @Override
    public String getTitle() {
        return vessel.getName();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Drawable getIcon(Context context) {
        return AppCompatResources.getDrawable(context, R.drawable.ic_gps);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(vessel, 0);
    }

    public static final Creator<VesselItem> CREATOR = new Creator<VesselItem>() {
        @Override
        public VesselItem createFromParcel(Parcel in) {
            return new VesselItem(in);
        }

        @Override
        public VesselItem[] newArray(int size) {
            return new VesselItem[size];
        }
    };
}
