// Stand-in for Google Play services Location's GeofencingClient: keeps the geofences added, per app,
// with the PendingIntent each came with (a request id added again replaces the one held). From the
// first add it follows the platform LocationManager's fixes (every enabled provider but the passive
// one, on the main looper); when a fix enters or leaves a geofence that reports that transition, it
// sends the geofence's PendingIntent filled in with the event GeofencingEvent reads (transition,
// request id, the fix). A geofence starts outside; an expired one is dropped.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GeofencingClient {
    private static final Map<LocationManager, List<Added>> added = new WeakHashMap<>();
    private final Context context;
    private final LocationManager locationManager;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        synchronized (added) {
            List<Added> geofences = added.get(locationManager);
            if (geofences == null) {
                List<Added> watched = geofences = new ArrayList<>();
                added.put(locationManager, watched);
                LocationListener listener = location -> crossed(watched, location);
                for (String provider : locationManager.getProviders(true)) {
                    if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                        locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                    }
                }
            }
            for (Geofence geofence : request.getGeofences()) {
                geofences.removeIf(a -> a.geofence.getRequestId().equals(geofence.getRequestId()));
                geofences.add(new Added((Circle) geofence, intent));
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent intent) {
        synchronized (added) {
            List<Added> geofences = added.get(locationManager);
            if (geofences != null) {
                geofences.removeIf(a -> a.intent.equals(intent));
            }
        }
        return Tasks.forResult(null);
    }

    private void crossed(List<Added> geofences, Location location) {
        synchronized (added) {
            geofences.removeIf(a -> a.geofence.expired());
            for (Added a : geofences) {
                boolean inside = a.geofence.contains(location);
                if (inside == a.inside) {
                    continue;
                }
                a.inside = inside;
                int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                if ((a.geofence.transitions & transition) != 0) {
                    try {
                        a.intent.send(context, 0, new Intent()
                                .putExtra(GeofencingEvent.TRANSITION, transition)
                                .putStringArrayListExtra(GeofencingEvent.GEOFENCE_IDS, new ArrayList<>(Collections.singletonList(a.geofence.getRequestId())))
                                .putExtra(GeofencingEvent.LOCATION, location));
                    } catch (PendingIntent.CanceledException e) {
                        // A cancelled PendingIntent takes no more events.
                    }
                }
            }
        }
    }

    private static final class Added {
        final Circle geofence;
        final PendingIntent intent;
        boolean inside;

        Added(Circle geofence, PendingIntent intent) {
            this.geofence = geofence;
            this.intent = intent;
        }
    }
}
