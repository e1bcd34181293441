/*
 * Wraps a PremiseGroup as a titled list item with an icon that can be sent in a Parcel. To find
 * the icon, getIcon looks up the stored PremiseGroup2 with the same id in Realm. It then loads the
 * image named by that record's icon id and shows it as a bitmap drawable. Any missing step falls
 * back to an earth drawable.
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
import uk.co.obsania.solacelivetracking.model.PremiseGroup;

public class PremiseGroupItem implements Parcelable, IconItem {

    public final PremiseGroup premiseGroup;

    public PremiseGroupItem(PremiseGroup premiseGroup) {
        this.premiseGroup = premiseGroup;
    }

    private PremiseGroupItem(Parcel in) {
        this.premiseGroup = in.readParcelable(Premise.class.getClassLoader());
    }

    @Override
    public String getTitle() {
        return premiseGroup.getPremiseGroupName();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null when the loader yields no bitmap, which tells getIcon to fall back.
     */
    private Drawable loadPremiseGroupImage(Context context, String url) {
        ImageLoader loader = new ImageLoader(context);
        Bitmap bitmap = loader.fetchBitmap(url);
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
    }
    @Override
    public Drawable getIcon(Context context) {
        // Try-with-resources closes the Realm on every path, including the early return of a
        // loaded image.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            String premiseGroupId = premiseGroup.getPremiseGroupId();
            if (premiseGroupId != null) {
                // This local shadows the premiseGroup field; the id was already read from the
                // field on the line above.
                PremiseGroup2 premiseGroup = realm.where(PremiseGroup2.class)
                        .equalTo("premiseGroupId", premiseGroupId)
                        .findFirst();
                if (premiseGroup != null && premiseGroup.getIconId() != null) {
                    Drawable drawable = loadPremiseGroupImage(context, premiseGroup.getIconId());
                    if (drawable != null) {
                        return drawable;
                    }
                }
            }
        }
        // Reached when the id is null, no record matches, the record has no icon id, or the image
        // fails to load.
        return AppCompatResources.getDrawable(context, R.drawable.ic_earth);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(premiseGroup, 0);
    }

    public static final Creator<PremiseGroupItem> CREATOR = new Creator<PremiseGroupItem>() {
        @Override
        public PremiseGroupItem createFromParcel(Parcel in) {
            return new PremiseGroupItem(in);
        }

        @Override
        public PremiseGroupItem[] newArray(int size) {
            return new PremiseGroupItem[size];
        }
    };

}
