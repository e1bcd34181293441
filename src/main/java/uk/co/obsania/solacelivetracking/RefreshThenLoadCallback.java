/*
 * Passes false as CallRunnable's first argument, together with the stored number, and calls run()
 * directly, so the call work happens on whatever thread TokenManager reports on. A refresh error
 * produces only a toast asking the user to sync and try again.
 */
package uk.co.obsania.solacelivetracking;

import android.widget.Toast;

import uk.co.obsania.solacelivetracking.api.TokenManager;

/**
 * After a token refresh, calls the given phone number without location.
 */
class RefreshThenLoadCallback implements TokenManager.TakenManagerCallback {
    final ActivityHome activityHome;
    final String phoneNumber;

    RefreshThenLoadCallback(ActivityHome activityHome, String phoneNumber) {
        this.activityHome = activityHome;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void tokenRefreshFinished(Exception e) {
        if (e == null) {
            activityHome.new CallRunnable(false, phoneNumber).run();
        } else {
            Toast.makeText(activityHome, "Call failed. Please sync and try it again.", Toast.LENGTH_SHORT).show();
        }
    }
}
