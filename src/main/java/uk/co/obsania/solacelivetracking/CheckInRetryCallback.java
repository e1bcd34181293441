/*
 * Retries a check-in after a token refresh. A CheckInRunnable is created on the activity and run
 * at once on the reporting thread; a refresh error shows only a toast.
 */
package uk.co.obsania.solacelivetracking;

import android.widget.Toast;

import uk.co.obsania.solacelivetracking.api.TokenManager;

class CheckInRetryCallback implements TokenManager.TakenManagerCallback {
    final ActivityHome activityHome;

    CheckInRetryCallback(ActivityHome activityHome) {
        this.activityHome = activityHome;
    }

    @Override
    public void tokenRefreshFinished(Exception e) {
        if (e == null) {
            activityHome.new CheckInRunnable().run();
        } else {
            Toast.makeText(activityHome, "Check in failed. Please sync and try it again.", Toast.LENGTH_SHORT).show();
        }
    }
}
