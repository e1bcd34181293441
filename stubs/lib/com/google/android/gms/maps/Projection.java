// Stand-in for Google Play services Maps' Projection: Web Mercator around the camera target, with
// the target at the centre of the map view.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double[] worldPoint(LatLng latLng, double worldSize) {
        double siny = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latLng.latitude))));
        double x = (latLng.longitude + 180) / 360 * worldSize;
        double y = (0.5 - Math.log((1 + siny) / (1 - siny)) / (4 * Math.PI)) * worldSize;
        return new double[] {x, y};
    }

    private double worldSize() {
        // The library's world is 256 dp wide at zoom 0; here it is 256 px, with no density.
        return 256 * Math.pow(2, camera.zoom);
    }

    /**
     * Tilt and bearing are ignored here, unlike the library's projection, which accounts for both.
     */
    public Point toScreenLocation(LatLng latLng) {
        double size = worldSize();
        double[] p = worldPoint(latLng, size);
        double[] c = worldPoint(camera.target, size);
        return new Point((int) Math.round(p[0] - c[0] + width / 2.0), (int) Math.round(p[1] - c[1] + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize();
        double[] c = worldPoint(camera.target, size);
        double x = (point.x - width / 2.0 + c[0]) / size;
        double y = (point.y - height / 2.0 + c[1]) / size;
        double lng = x * 360 - 180;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(lat, lng);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        return new VisibleRegion(new LatLngBounds(nearLeft, farRight));
    }
}
