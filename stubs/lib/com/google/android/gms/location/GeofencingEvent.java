// Stand-in for Google Play services Location's GeofencingEvent: reads a transition from the
// broadcast intent's extras, as GeofencingClient fills them in (int TRANSITION: 1 enter, 2 exit,
// 4 dwell; string list GEOFENCE_IDS; the fix, LOCATION).
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    static final String TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";
    static final String LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private final int transition;
    private final List<Geofence> geofences = new ArrayList<>();
    private final Location location;

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(TRANSITION, -1);
        location = intent.getParcelableExtra(LOCATION);
        ArrayList<String> ids = intent.getStringArrayListExtra(GEOFENCE_IDS);
        if (ids != null) {
            for (String id : ids) {
                geofences.add(() -> id);
            }
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return geofences;
    }

    public Location getTriggeringLocation() {
        return location;
    }
}
