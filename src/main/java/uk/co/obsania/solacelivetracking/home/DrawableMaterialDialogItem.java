/*
 * Value holder with final fields for one dialog row's title, text colour and icon drawable, read
 * directly by DrawableMaterialDialogAdapter when it binds a row.
 */
package uk.co.obsania.solacelivetracking.home;

import android.graphics.drawable.Drawable;

public class DrawableMaterialDialogItem {
    public final CharSequence title;
    public final int textColor;
    public final Drawable drawable;

    public DrawableMaterialDialogItem(CharSequence title, int textColor, Drawable drawable) {
        this.title = title;
        this.textColor = textColor;
        this.drawable = drawable;
    }
}
