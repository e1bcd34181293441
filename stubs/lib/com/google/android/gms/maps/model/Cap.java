// Stand-in for Google Play services Maps' Cap (line end style).
package com.google.android.gms.maps.model;

public class Cap {
    Cap() {
    }
}
