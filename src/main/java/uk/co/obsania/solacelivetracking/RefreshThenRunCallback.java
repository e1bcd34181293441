package uk.co.obsania.solacelivetracking;

import android.widget.Toast;

import uk.co.obsania.solacelivetracking.api.TokenManager;

/**
 * After a token refresh, calls the phone number passed in, with or without location as passed in.
 * On failure it shows a toast.
 */
class RefreshThenRunCallback implements TokenManager.TakenManagerCallback {
    final ActivityHome activityHome;
    final boolean withLocation;
    final String phoneNumber;

    RefreshThenRunCallback(ActivityHome activityHome, boolean withLocation, String phoneNumber) {
        this.activityHome = activityHome;
        this.withLocation = withLocation;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void tokenRefreshFinished(Exception e) {
        if (e == null) {
            // run() is called directly, so the call runs on the thread that delivers this
            // callback.
            activityHome.new CallRunnable(withLocation, phoneNumber).run();
        } else {
            Toast.makeText(activityHome, "Call failed. Please sync and try it again.", Toast.LENGTH_SHORT).show();
        }
    }
}
