package uk.co.obsania.solacelivetracking.service;

import android.content.Context;
import android.os.AsyncTask;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.atomic.AtomicReference;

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
        // runTokenRefresh calls back on this thread. Result.success() is returned once the insert has
        // succeeded and Result.retry() when it failed or was never started; an exception thrown while
        // setting up or running the refresh or the insert gives Result.failure().
        final AtomicReference<AsyncTask<Void, String, Exception>> insert = new AtomicReference<>();
        try {
            TokenManager manager = new TokenManager(context);
            manager.addToQueue(new TokenManager.TakenManagerCallback() {
                @Override
                public void tokenRefreshFinished(Exception ex) {
                    // The insert is started whatever ex holds.
                    insert.set(new InsertGeofenceEventTask(
                            context,
                            userId,
                            locationId,
                            isEnter,
                            dateCreated
                    ).execute());
                }
            });
            manager.runTokenRefresh();
            // get waits on this background thread for the insert's result, null once it succeeded.
            if (insert.get() == null || insert.get().get() != null) {
                return ListenableWorker.Result.retry();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ListenableWorker.Result.failure();
        }
        return ListenableWorker.Result.success();
    }
}
