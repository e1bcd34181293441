// Stand-in for Google Play services Maps' Circle: one circle on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private final double radius;

    /** Made by GoogleMap.addCircle; owner is the map's circle list, which remove() leaves. */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.owner = owner;
        radius = options.radius;
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        owner.remove(this);
    }
}
