// Stand-in for Google Play services Location's GeofencingRequest: the geofences to add. A geofence
// reports entry when the first fix after it is added finds the device inside.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {
    private final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();

        public Builder addGeofences(List<Geofence> geofences) {
            this.geofences.addAll(geofences);
            return this;
        }

        public GeofencingRequest build() {
            if (geofences.isEmpty()) {
                throw new IllegalArgumentException("A geofencing request needs at least one geofence");
            }
            return new GeofencingRequest(new ArrayList<>(geofences));
        }
    }
}
