/*
 * Wraps a Premise so it can be sent through a Parcel and can supply a title and an icon.
 * getDrawable opens a Realm and finds the premise's group record by group id. It then reads that
 * group's icon id and asks IconManager for a locally stored bitmap. Any missing link in that chain
 * falls through to the ic_earth drawable. The Parcel form holds only the wrapped premise, so every
 * getDrawable call repeats the database lookup.
 */
package uk.co.obsania.solacelivetracking.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.content.res.AppCompatResources;

import io.realm.Realm;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.file.bitmap.IconManager;
import uk.co.obsania.solacelivetracking.model.Premise;
import uk.co.obsania.solacelivetracking.realm.RealmPremiseGroup;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedModel;

public class DrawablePremise implements Parcelable, CheckedModel {

    //region Parcelable
    private DrawablePremise(Parcel in){
        // Must read exactly what writeToParcel writes: one Parcelable, loaded with Premise's class
        // loader.
        this.premise = in.readParcelable(Premise.class.getClassLoader());
    }
    public static final Creator<DrawablePremise> CREATOR = new Creator<DrawablePremise>() {
        @Override
        public DrawablePremise createFromParcel(Parcel in) {
            return new DrawablePremise(in);
        }

        @Override
        public DrawablePremise[] newArray(int size) {
            return new DrawablePremise[size];
        }
    };

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel out, int flags) { out.writeParcelable(premise,0); }
    //endregion

    public final Premise premise;

    public DrawablePremise(Premise premise){ this.premise = premise; }

    @Override
    public String getTitle() { return premise.getPremiseName(); }

    @Override
    public Drawable getDrawable(Context context) {
        // Try-with-resources closes the Realm on every path, including the early return. The
        // returned drawable is built from a bitmap rather than from a Realm object, so it is still
        // usable after the instance closes.
        try(Realm realm = Realm.getInstance(SolaceDB.getConfig())){
            String premiseGroupId = premise.getPremiseGroupId();
            // Check that we have a group id.
            if(premiseGroupId != null) {
                RealmPremiseGroup premiseGroup = realm.where(RealmPremiseGroup.class)
                        .equalTo("premiseGroupId", premiseGroupId).findFirst();
                // Assigned inside the condition below, so it is only read once the group is known
                // to exist.
                String premiseIconId;
                // Check that we were able to get the group and it has an icon id.
                if(premiseGroup != null && (premiseIconId = premiseGroup.getIconId()) != null){
                    Drawable premiseGroupDrawable = drawableForPremiseGroupIconId(context, premiseIconId);
                    if(premiseGroupDrawable != null) {
                        return premiseGroupDrawable;
                    }
                }
            }
        }

        // Failed to get an icon so return a generic earth element.
        return AppCompatResources.getDrawable(context, R.drawable.ic_earth);
    }

    /**
     * Returns null when IconManager has no local bitmap for the id, which tells getDrawable to
     * fall back to the earth icon.
     */
    private Drawable drawableForPremiseGroupIconId(Context context, String premiseGroupIconId){
        Bitmap bitmap = new IconManager(context).getIconLocal(premiseGroupIconId);
        if(bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return null;
    }
}
