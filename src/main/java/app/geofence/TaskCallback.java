/*
 * Callback for DialogTask that supplies the activity for its dialogs and receives completion with
 * a cancelled flag.
 */
package app.geofence;

import android.app.Activity;

public interface TaskCallback {
    void onTaskFinished(DialogTask task, boolean cancelled);
    Activity getActivity();
}
