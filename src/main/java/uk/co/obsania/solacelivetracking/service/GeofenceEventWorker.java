package uk.co.obsania.solacelivetracking.service;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import uk.co.obsania.solacelivetracking.api.InsertGeofenceEventTask;
import uk.co.obsania.solacelivetracking.api.TokenManager;

/**
 * Sends one geofence event queued by GeofenceBroadcastReceiver, after a token refresh.
 */
public class GeofenceEventWorker extends Worker {

    Context context;
    String userId;
    String locationId;
    boolean isEnter;
    String dateCreated;

    public GeofenceEventWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
        this.userId = getInputData().getString("userId");
        this.locationId = getInputData().getString("locationId");
        // A missing isEnter value reads as true here.
        this.isEnter = getInputData().getBoolean("isEnter", true);
        this.dateCreated = getInputData().getString("dateCreated");
    }

    @Override
    public ListenableWorker.Result doWork() {
        // Result.success() is returned as soon as runTokenRefresh returns; an exception thrown while
        // setting up or running the refresh gives Result.failure().
        try {
            TokenManager manager = new TokenManager(context);
            manager.addToQueue(new TokenManager.TakenManagerCallback() {
                @Override
                public void tokenRefreshFinished(Exception ex) {
                    // The insert is started whatever ex holds.
                    new InsertGeofenceEventTask(
                            context,
                            userId,
                            locationId,
                            isEnter,
                            dateCreated
                    ).execute();
                }
            });
            manager.runTokenRefresh();
        } catch (Exception e) {
            e.printStackTrace();
            return ListenableWorker.Result.failure();
        }
        return ListenableWorker.Result.success();
    }
}
