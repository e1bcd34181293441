package uk.co.obsania.solacelivetracking;

import android.widget.Toast;

import uk.co.obsania.solacelivetracking.api.TokenManager;

/**
 * After a token refresh, runs a call with the flag fixed at false and the given message.
 */
class RefreshThenLoadCallback implements TokenManager.TakenManagerCallback {
    final ActivityHome activityHome;
    final String message;

    RefreshThenLoadCallback(ActivityHome activityHome, String message) {
        this.activityHome = activityHome;
        this.message = message;
    }

    @Override
    public void tokenRefreshFinished(Exception e) {
        if (e == null) {
            // Invoked directly on the thread that delivers this callback.
            activityHome.new CallRunnable(false, message).run();
        } else {
            Toast.makeText(activityHome, "Call failed. Please sync and try it again.", Toast.LENGTH_SHORT).show();
        }
    }
}
