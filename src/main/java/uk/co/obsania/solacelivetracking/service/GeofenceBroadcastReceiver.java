/*
 * Receives geofence transition broadcasts and queues one background work request for each
 * triggering geofence. onReceive first builds preferences and calls applyDomain, then reads the
 * transition once, setting isEnter true for ENTER or DWELL. For each geofence it packs the session
 * UUID, the geofence request id, isEnter and a formatted creation time into input data under the
 * keys GeofenceEventWorker reads back. Each request waits for a network connection before it runs.
 */
package uk.co.obsania.solacelivetracking.service;

import app.geofence.AppUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;

import app.model.LoginSessionSettings;
import app.prefs.AppPreferences;

import java.util.Calendar;
import java.util.Locale;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppPreferences preferences = new AppPreferences(context);
        preferences.applyDomain();

        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Get geofence type
        boolean isEnter = false;
        // isEnter stays false for any value of event.getGeofenceTransition() other than ENTER or DWELL, and that one value
        // applies to every geofence in the event.
        if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER || event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_DWELL) {
            isEnter = true;
        }
        // Read once, so every request queued for this event carries the same user id.
        String sessionUuid = LoginSessionSettings.getSessionUuid().toString();

        for (Geofence geofence : event.getTriggeringGeofences()) {
            // Add events to Worker
            WorkManager workManager = WorkManager.getInstance(context);

            // The timestamp is taken as each request is built, so geofences in one event can get
            // slightly different dateCreated values.
            Data workData = new Data.Builder()
                    .putString("userId", sessionUuid)
                    .putString("locationId", geofence.getRequestId())
                    .putBoolean("isEnter", isEnter)
                    .putString("dateCreated", AppUtils.formatIsoDateTime(Calendar.getInstance(Locale.getDefault()).getTime()))
                    .build();
            // The CONNECTED constraint makes WorkManager hold the request until a network is
            // available, so events seen offline are delivered later rather than dropped.
            WorkRequest workRequest = new OneTimeWorkRequest.Builder(GeofenceEventWorker.class)
                    .setInputData(workData)
                    .setConstraints(new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build())
                    .build();
            workManager.enqueue(workRequest);
        }
    }
}
