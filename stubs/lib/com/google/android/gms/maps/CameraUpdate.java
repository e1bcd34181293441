// Stand-in for Google Play services Maps' CameraUpdate: a camera move that GoogleMap applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;          // NaN keeps the current zoom
    private final LatLngBounds bounds; // when set, target and zoom are fitted to it
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds == null) {
            return new CameraPosition(target != null ? target : current.target,
                    Float.isNaN(zoom) ? current.zoom : zoom, current.tilt, current.bearing);
        }
        // Largest zoom at which the bounds fit the view less the padding; 256 px a side when the
        // view has no size yet.
        double w = width > 0 ? width - 2.0 * padding : 256;
        double h = height > 0 ? height - 2.0 * padding : 256;
        double[] sw = Projection.worldPoint(bounds.southwest, 256);
        double[] ne = Projection.worldPoint(bounds.northeast, 256);
        double dx = Math.abs(ne[0] - sw[0]);
        double dy = Math.abs(sw[1] - ne[1]);
        double fit = Math.min(dx > 0 ? w / dx : Double.MAX_VALUE, dy > 0 ? h / dy : Double.MAX_VALUE);
        float z = (float) Math.max(2, Math.min(21, Math.log(Math.max(fit, 1e-9)) / Math.log(2)));
        return new CameraPosition(bounds.getCenter(), z, current.tilt, current.bearing);
    }
}
