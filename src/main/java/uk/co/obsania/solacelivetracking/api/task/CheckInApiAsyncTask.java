package uk.co.obsania.solacelivetracking.api.task;

import android.app.Activity;
import android.location.Location;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.TrackingLocation;

/**
 * Posts one check-in for one user. The activity is held weakly so this task does not keep it alive
 * while the request runs.
 */
public class CheckInApiAsyncTask extends MessageApiAsyncTask {
    private final WeakReference<Activity> activity;
    private final TrackingLocation trackingLocation;
    private final String userId;

    /**
     * Constructs a new {@link CheckInApiAsyncTask}
     *
     * @param activity  Instance of the {@link Activity} that called this asynchronous task
     * @param userId    The id of the user to check in
     * @param location  The location to send the checkin for
     */
    public CheckInApiAsyncTask(Activity activity, String userId, Location location) {
        super();
        this.activity = new WeakReference<>(activity);
        this.userId = userId;

        trackingLocation = new TrackingLocation(location, false);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // Both ids are new random UUIDs made when the task runs, so each check-in is sent as
            // its own update and its own group.
            trackingLocation.setLocationUpdateId(UUID.randomUUID().toString());
            trackingLocation.setGroupId(UUID.randomUUID().toString());

            JSONObject body = new JSONObject();
            trackingLocation.writeJSONObject(body);

            return sendToBackend(activity,
                    "userLocation/checkIn",
                    String.format("userId=%s", userId),
                    body);
        } catch (Exception e) {
            // Any failure, including writing the JSON body, is reported as TASK_FAIL rather than
            // thrown.
            e.printStackTrace();
            return TASK_FAIL;
        }
    }
}
