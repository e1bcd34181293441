/*
 * Callback handed a Location and an Exception when a data push completes.
 */
package uk.co.obsania.solacelivetracking.androidService;

import android.location.Location;

public interface DataPushCallback {

    void onDataPushComplete(Location location, Exception e);

}
