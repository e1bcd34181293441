/*
 * Converts between latitude/longitude and Web Mercator coordinates on a square world worldSize
 * units wide, with toPoint and toLatLng as inverses. For example, latitude 0, longitude 0 maps to
 * (worldSize/2, worldSize/2).
 */
package geo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.geometry.Point;

public class MercatorProjection {
    final double worldSize;

    public MercatorProjection(double worldSize) {
        this.worldSize = worldSize;
    }

    /**
     * x runs from 0 at longitude -180 to worldSize at 180; y grows southward.
     */
    public LatLng toLatLng(Point mercature) {
        return new LatLng(
                90 - Math.toDegrees(Math.atan(Math.exp(
                        -(0.5 - (mercature.y /worldSize)) * 2 * Math.PI)
                ) * 2),
                (360 * ((mercature.x / worldSize) - 0.5))
        );
    }

    public com.google.maps.android.projection.Point toPoint(LatLng latLng) {
        double x = 0.5 + latLng.longitude / 360;

        double siny = Math.sin(Math.toRadians(latLng.latitude));
        // At latitude ±90 siny is ±1 and the log diverges, so the poles have no finite y.
        double y = 0.5 + 0.5 * Math.log((1 + siny) / (1 - siny)) / (-2 * Math.PI);

        return new com.google.maps.android.projection.Point(x * worldSize, y * worldSize);
    }

}
