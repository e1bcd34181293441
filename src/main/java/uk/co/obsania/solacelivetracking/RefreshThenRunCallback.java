package uk.co.obsania.solacelivetracking;

import android.widget.Toast;

import uk.co.obsania.solacelivetracking.api.TokenManager;

/**
 * After a token refresh, runs a call with the flag and text passed in. On failure it shows a
 * toast.
 */
class RefreshThenRunCallback implements TokenManager.TakenManagerCallback {
    final ActivityHome activityHome;
    final boolean flag;
    final String text;

    RefreshThenRunCallback(ActivityHome activityHome, boolean flag, String text) {
        this.activityHome = activityHome;
        this.flag = flag;
        this.text = text;
    }

    @Override
    public void tokenRefreshFinished(Exception e) {
        if (e == null) {
            // run() is called directly, so the call runs on the thread that delivers this
            // callback.
            activityHome.new CallRunnable(flag, text).run();
        } else {
            Toast.makeText(activityHome, "Call failed. Please sync and try it again.", Toast.LENGTH_SHORT).show();
        }
    }
}
