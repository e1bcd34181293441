/*
 * Holds the default separator colour shared by both grid views.
 */
package uk.co.obsania.solacelivetracking.customUI.view;

import android.graphics.Color;

class GridColours {
    public static final int separatorColour = Color.parseColor("#58606b");
}
