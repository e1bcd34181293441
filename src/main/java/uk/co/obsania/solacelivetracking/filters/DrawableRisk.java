/*
 * Wraps a Risk for parcelling and supplies its name and a circle icon tinted with the risk's
 * colour. getDrawable opens a Realm and looks up the RealmColour whose colourId matches the
 * risk's. It then tints circle_shape with that colour, or with gray when no record matches.
 */
package uk.co.obsania.solacelivetracking.filters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import io.realm.Realm;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.Risk;
import uk.co.obsania.solacelivetracking.realm.RealmColour;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedModel;

public class DrawableRisk implements Parcelable, CheckedModel {

    //region Parcelable
    private DrawableRisk(Parcel in){
        // Mirrors writeToParcel, which writes only the risk.
        this.risk = in.readParcelable(Risk.class.getClassLoader());
    }
    public static final Creator<DrawableRisk> CREATOR = new Creator<DrawableRisk>() {
        @Override
        public DrawableRisk createFromParcel(Parcel in) {
            return new DrawableRisk(in);
        }

        @Override
        public DrawableRisk[] newArray(int size) {
            return new DrawableRisk[size];
        }
    };

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel out, int flags) { out.writeParcelable(risk,0); }
    //endregion

    public final Risk risk;

    public DrawableRisk(Risk mRisk){
        this.risk = mRisk;
    }

    @Override
    public String getTitle() { return risk.getRiskName(); }

    @Override
    public Drawable getDrawable(Context context) {
        Drawable circle = ContextCompat.getDrawable(context, R.drawable.circle_shape);
        // Get the color from the database for this risk. If the color is not found make it a
        // default of gray.
        int color = Color.GRAY;
        // The Realm is closed by try-with-resources after the return value is ready. Only a plain
        // int colour is taken out of the RealmColour, so nothing returned depends on the closed
        // instance.
        try(Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            RealmColour realmColor = realm.where(RealmColour.class)
                    .equalTo("colourId", risk.getColourId()).findFirst();
            // Color.rgb packs the three channels with full alpha; for example red 255, green 128
            // and blue 0 give 0xFFFF8000.
            if (realmColor != null) {
                // Get the color to replace the default above.
                color = Color.rgb(realmColor.getColourRed(),
                        realmColor.getColourGreen(),
                        realmColor.getColourBlue());
            }
            // Set the color filter on the drawable.
            circle.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            // SRC_ATOP paints the colour only where the shape already has pixels, so the circle
            // keeps its outline and transparent corners.
            return circle;
        }
    }
}
