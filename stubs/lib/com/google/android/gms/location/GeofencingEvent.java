// Stand-in for Google Play services Location's GeofencingEvent: reads a transition from the
// broadcast intent's extras (int TRANSITION: 1 enter, 2 exit, 4 dwell; string list GEOFENCE_IDS).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    static final String TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";

    private final int transition;
    private final List<Geofence> geofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(TRANSITION, -1);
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
}
