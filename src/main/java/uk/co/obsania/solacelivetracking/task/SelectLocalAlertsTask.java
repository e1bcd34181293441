/*
 * Narrows the alerts loaded by SelectAlertsTask to those within distance_m metres of mFrom and
 * returns them nearest first. It reuses the superclass query and callback delivery, so only the
 * distance filter and ordering are added, still on the background thread.
 */
package uk.co.obsania.solacelivetracking.task;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.model.Alert;

/**
 * Select alerts within a certain distance of a given location.
 */
public class SelectLocalAlertsTask extends SelectAlertsTask {

    /**
     * In metres, matching the unit of Location.distanceTo; zero keeps only alerts at the exact
     * location.
     */
    private double distance_m;
    private Location mFrom;

    public SelectLocalAlertsTask(Location from, double distance_m) {
        this(null, from, distance_m);
    }

    public SelectLocalAlertsTask(SelectAlertsCallback callback, Location from, double distance_m) {
        super(callback);

        // Only the distance is validated; a null from is accepted here and fails only when
        // doInBackground calls distanceTo.
        if (distance_m < 0) {
            throw new IllegalArgumentException("Require distanceM >= 0");
        }

        this.mFrom = from;
        this.distance_m = distance_m;
    }

    @Override
    protected List<Alert> doInBackground(Void... voids) {
        List<Alert> alertList = super.doInBackground(voids);

        List<Alert> associatedList = new ArrayList<>();
        List<Float> distancesList = new ArrayList<>();
        for (Alert alert : alertList) {
            // The Location serves only as a coordinate carrier for distanceTo, so the provider
            // name is left empty.
            Location loc = new Location("");
            loc.setLatitude(alert.getLatitude());
            loc.setLongitude(alert.getLongitude());

            float distance = mFrom.distanceTo(loc);

            // Consider alerts within the given distance
            if (distance <= distance_m) {
                boolean inserted = false;
                // Insertion sort over two parallel lists kept in ascending distance: an alert goes
                // before the first strictly greater distance, so equal distances keep the
                // newest-first query order; for example distances [100, 300] and a new 200 insert
                // at index 1, giving [100, 200, 300].
                for (int i = 0; i < distancesList.size(); i++) {
                    if (distance < distancesList.get(i)) {
                        // Insert at index, shifting later entries along
                        distancesList.add(i, distance);
                        associatedList.add(i, alert);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    // Add alert to the end (it's the greatest distance)
                    distancesList.add(distance);
                    associatedList.add(alert);
                }
            }
        }

        return associatedList;
    }
}
