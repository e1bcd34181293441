// Stand-in for Play Core's AppUpdateInfo, as a device without Google Play reports it: no update.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    AppUpdateInfo() {
    }

    /** UpdateAvailability.UPDATE_NOT_AVAILABLE. */
    public int updateAvailability() {
        return 1;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
