/*
 * Continues a check-in once TokenManager has refreshed the token. On success it builds a
 * CheckInRunnable on the ActivityHome and calls run() directly, on the callback's thread; on
 * failure it asks the user to sync and try again.
 */
package uk.co.obsania.solacelivetracking;

import android.widget.Toast;

import uk.co.obsania.solacelivetracking.api.TokenManager;

class CheckInAfterRefreshCallback implements TokenManager.TakenManagerCallback {
    final ActivityHome activityHome;

    CheckInAfterRefreshCallback(ActivityHome activityHome) {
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
