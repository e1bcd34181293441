// Stand-in for Google Play services Location's Geofence: a circle round a centre, its expiry and the
// transitions it reports, built by Geofence.Builder. The geofences of an event carry only the request id.
package com.google.android.gms.location;

import android.location.Location;
import android.os.SystemClock;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long expiration;
        private int transitions;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** Milliseconds from now; NEVER_EXPIRE (negative) keeps it. */
        public Builder setExpirationDuration(long millis) {
            expiration = millis;
            return this;
        }

        public Builder setTransitionTypes(int transitions) {
            this.transitions = transitions;
            return this;
        }

        /**
         * Unlike the Play services builder, which throws when the request id, region or transition
         * types are unset, this stub builds with whatever was set, including a null request id.
         */
        public Geofence build() {
            return new Circle(requestId, latitude, longitude, radius,
                    expiration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + expiration, transitions);
        }
    }
}

/** A built geofence, as GeofencingClient watches it. */
final class Circle implements Geofence {
    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expiresAt;
    final int transitions;

    Circle(String requestId, double latitude, double longitude, float radius, long expiresAt, int transitions) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiresAt = expiresAt;
        this.transitions = transitions;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= radius;
    }

    boolean expired() {
        return SystemClock.elapsedRealtime() >= expiresAt;
    }
}
