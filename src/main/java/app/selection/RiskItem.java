/*
 * Wraps a Risk as a titled list item that can be sent in a Parcel. Its icon is a circle tinted
 * with the risk's colour, looked up in Realm by colour id. When no colour record matches, the
 * circle is tinted gray.
 */
package app.selection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import io.realm.Realm;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import app.model.Colour2;

import items.IconItem;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Risk;

public class RiskItem implements Parcelable, IconItem {

    public final Risk risk;

    public RiskItem(Risk risk) {
        this.risk = risk;
    }

    private RiskItem(Parcel in) {
        this.risk = in.readParcelable(Risk.class.getClassLoader());
    }

    @Override
    public String getTitle() {
        return risk.getRiskName();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Drawable getIcon(Context context) {
        Drawable shapeDrawable = ContextCompat.getDrawable(context,R.drawable.circle_shape);
        // The Realm is closed by try-with-resources after the tinted drawable is returned.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            int color = Color.GRAY;
            Colour2 colour = realm.where(Colour2.class)
                    .equalTo("colourId", risk.getColourId())
                    .findFirst();
            if (colour != null) {
                // Channels are used as stored, for example red 255, green 0, blue 0 gives opaque
                // red.
                color = Color.rgb(colour.getRed(), colour.getGreen(), colour.getBlue());
            }
            // SRC_ATOP paints the colour only where the circle shape is drawn, so the transparent
            // area around it stays clear.
            shapeDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            return shapeDrawable;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
       dest.writeParcelable(risk, 0);
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild items from a Parcel.
     */
    public static final Creator<RiskItem> CREATOR = new Creator<RiskItem>() {
        @Override
        public RiskItem createFromParcel(Parcel in) {
            return new RiskItem(in);
        }

        @Override
        public RiskItem[] newArray(int size) {
            return new RiskItem[size];
        }
    };
}
