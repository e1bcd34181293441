// Stand-in for Google Play services Maps' PatternItem (a piece of a line's stroke pattern).
package com.google.android.gms.maps.model;

public class PatternItem {
    PatternItem() {
    }
}
