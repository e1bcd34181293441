/*
 * Wraps a Premise as a titled list item with an icon that can be sent in a Parcel. The icon
 * belongs to the premise's group rather than the premise. getIcon finds the stored PremiseGroup2
 * by the premise's group id in Realm, loads the image named by its icon id, and falls back to an
 * earth drawable when any step yields nothing.
 */
package app.selection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import io.realm.Realm;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import app.model.PremiseGroup2;

import images.ImageLoader;

import items.IconItem;

import androidx.appcompat.content.res.AppCompatResources;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Premise;

public class PremiseItem implements Parcelable, IconItem {

    public final Premise premise;

    public PremiseItem(Premise premise) {
        this.premise = premise;
    }

    private PremiseItem(Parcel in) {
        this.premise = in.readParcelable(Premise.class.getClassLoader());
    }

    @Override
    public String getTitle() {
        return premise.getPremiseName();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null when no bitmap is fetched, so getIcon moves on to the fallback icon.
     */
    private Drawable loadPremiseImage(Context context, String url) {
        ImageLoader loader = new ImageLoader(context);
        Bitmap bitmap = loader.fetchBitmap(url);
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }
    @Override
    public Drawable getIcon(Context context) {
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            // Uses the group id, so every premise in one group shows the same icon.
            String premiseGroupId = premise.getPremiseGroupId();
            if (premiseGroupId != null) {
                PremiseGroup2 premiseGroup = realm.where(PremiseGroup2.class)
                        .equalTo("premiseGroupId", premiseGroupId)
                        .findFirst();
                if (premiseGroup != null && premiseGroup.getIconId() != null) {
                    Drawable drawable = loadPremiseImage(context, premiseGroup.getIconId());
                    if (drawable != null) {
                        return drawable;
                    }
                }
            }
        }
        // Covers a null group id, an unknown group, a group with no icon id, and a failed image
        // load.
        return AppCompatResources.getDrawable(context, R.drawable.ic_earth);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(premise, 0);
    }

    public static final Creator<PremiseItem> CREATOR = new Creator<PremiseItem>() {
        @Override
        public PremiseItem createFromParcel(Parcel in) {
            return new PremiseItem(in);
        }

        @Override
        public PremiseItem[] newArray(int size) {
            return new PremiseItem[size];
        }
    };

}
