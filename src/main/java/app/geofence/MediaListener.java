/*
 * Callback that receives a selected Media item.
 */
package app.geofence;

import uk.co.obsania.solacelivetracking.model.Media;

public interface MediaListener {
    void onMediaSelected(Media media);
}
