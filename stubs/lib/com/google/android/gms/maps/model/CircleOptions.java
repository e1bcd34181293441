// Stand-in for Google Play services Maps' CircleOptions: colours and stroke only shape the drawing,
// which the stand-in map does not do.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions visible(boolean visible) {
        return this;
    }

    public LatLng getCenter() {
        return center;
    }
}
