/*
 * Holds a shared separator colour, parsed once from hex into a colour int.
 */
package uk.co.obsania.solacelivetracking.customUI.view;

import android.graphics.Color;

class Defaults {
    public static final int SEPARATOR_COLOR = Color.parseColor("#58606b");
}
