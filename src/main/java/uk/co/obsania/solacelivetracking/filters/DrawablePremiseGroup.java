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
import uk.co.obsania.solacelivetracking.model.PremiseGroup;
import uk.co.obsania.solacelivetracking.realm.RealmPremiseGroup;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedModel;

/**
 * Filter row for a premise group. It uses the same icon lookup as DrawablePremise, keyed by this
 * group's own id, and the same earth fallback.
 */
public class DrawablePremiseGroup implements Parcelable, CheckedModel {

    //region Parcelable
    private DrawablePremiseGroup(Parcel in){
        // Reads back the single parcelable that writeToParcel writes.
        this.premiseGroup = in.readParcelable(Premise.class.getClassLoader());
    }
    public static final Creator<DrawablePremiseGroup> CREATOR = new Creator<DrawablePremiseGroup>() {
        @Override
        public DrawablePremiseGroup createFromParcel(Parcel in) {
            return new DrawablePremiseGroup(in);
        }

        @Override
        public DrawablePremiseGroup[] newArray(int size) {
            return new DrawablePremiseGroup[size];
        }
    };

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel out, int flags) { out.writeParcelable(premiseGroup,0); }
    //endregion

    public final PremiseGroup premiseGroup;

    /**
     * Kept by reference. It must not be null, because getTitle and getDrawable dereference it.
     */
    public DrawablePremiseGroup(PremiseGroup premiseGroup){ this.premiseGroup = premiseGroup; }

    @Override
    public String getTitle() { return premiseGroup.getPremiseGroupName(); }

    @Override
    public Drawable getDrawable(Context context) {
        // Try-with-resources closes the Realm instance on every path, including the early return
        // inside the block.
        try(Realm realm = Realm.getInstance(SolaceDB.getConfig())){
            // Both are assigned inside the short-circuit condition. Each later check runs only if
            // the earlier one passed, so realmPremiseGroup is never null in the body.
            String premiseGroupId;
            RealmPremiseGroup realmPremiseGroup;
            // Check that we have access to a premise group and it has an id.
            if((premiseGroupId = premiseGroup.getPremiseGroupId()) != null
                    // Try and get the realm object for this premise group known by id.
                    && (realmPremiseGroup = realm.where(RealmPremiseGroup.class)
                    .equalTo("premiseGroupId", premiseGroupId).findFirst()) != null
                    // The realm premise group was found, now check that it has an icon id.
                    && realmPremiseGroup.getIconId() != null){
                // There is an icon id, try and load the appropriate icon image.
                Drawable premiseGroupDrawable = drawableForPremiseGroupIconId(context, realmPremiseGroup.getIconId());
                if(premiseGroupDrawable != null){
                    // The icon image was found return it.
                    return premiseGroupDrawable;
                }
            }
        }
        // Failed to get an icon so return the globe drawable.
        return AppCompatResources.getDrawable(context, R.drawable.ic_earth);
    }

    /**
     * Returns null when no local bitmap exists, which lets getDrawable use the earth drawable
     * instead.
     */
    private Drawable drawableForPremiseGroupIconId(Context context, String premiseGroupIconId){
        Bitmap bitmap = new IconManager(context).getIconLocal(premiseGroupIconId);
        if(bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return null;
    }
}
