/*
 * Wraps a Vessel so it can be parcelled, and exposes the vessel's name as its title. Every vessel
 * gets the same fixed GPS icon, with no database or file lookup.
 */
package uk.co.obsania.solacelivetracking.filters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.content.res.AppCompatResources;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Vessel;
import uk.co.obsania.solacelivetracking.realm.RealmVessel;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedModel;

public class DrawableVessel implements Parcelable, CheckedModel {

    //region Parcelable
    private DrawableVessel(Parcel in){
        // Reads back the single Parcelable that writeToParcel writes, using RealmVessel's class
        // loader. Reads and writes must stay in the same order if fields are added.
        this.vessel = in.readParcelable(RealmVessel.class.getClassLoader());
    }
    public static final Creator<DrawableVessel> CREATOR = new Creator<DrawableVessel>() {
        @Override
        public DrawableVessel createFromParcel(Parcel in) {
            return new DrawableVessel(in);
        }

        @Override
        public DrawableVessel[] newArray(int size) {
            return new DrawableVessel[size];
        }
    };

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel out, int flags) { out.writeParcelable(vessel,0); }
    //endregion

    public final Vessel vessel;

    public DrawableVessel(Vessel vessel){
        this.vessel = vessel;
    }

    @Override
    public String getTitle() { return vessel.getName(); }

    /**
     * The icon does not depend on the wrapped vessel, so no lookup is needed.
     */
    @Override
    public Drawable getDrawable(Context context) { return AppCompatResources.getDrawable(context, R.drawable.ic_gps); }
}
