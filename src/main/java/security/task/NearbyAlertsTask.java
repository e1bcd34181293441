/*
 * Narrows the parent's alerts to those within a given distance of a location, ordered by ascending
 * distance. Each alert's coordinates become a Location, and distanceTo gives the gap in meters. A
 * parallel distances list keeps an insertion sort in step with the alerts.
 */
package security.task;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.model.Alert;

public class NearbyAlertsTask extends AlertsTask {

    private double distanceMeters;
    private Location location;

    public NearbyAlertsTask(Location location, double distanceMeters) {
        this(null, location, distanceMeters);
    }

    public NearbyAlertsTask(AlertsCallback listener, Location location, double distanceMeters) {
        super(listener);
        if(distanceMeters < 0) {
            // Zero is allowed and keeps only alerts whose measured distance is exactly zero.
            throw new IllegalArgumentException("Require distanceM >= 0");
        }
        this.location = location;
        this.distanceMeters = distanceMeters;

    }

    @Override
    protected List<Alert> doInBackground(Void... voids) {
        List<Alert> allAlerts = super.doInBackground(voids);
        List<Alert> nearbyAlerts = new ArrayList<>();
        List<Float> distances = new ArrayList<>();
        for(Alert alert : allAlerts) {
            // The provider name is empty because this Location only carries coordinates for
            // distanceTo.
            Location l = new Location("");
            l.setLatitude(alert.getLatitude());
            l.setLongitude(alert.getLongitude());
            float d = location.distanceTo(l);
            if(d <= distanceMeters) {
                boolean added = false;
                for(int i = 0; i < distances.size(); ++i) {
                    // The comparison is strict, so an alert at the same distance goes after
                    // earlier ones and keeps the parent's newest-first order. For example, with
                    // distances [100, 300], a new 200 is inserted at index 1.
                    if(d < distances.get(i)) {
                        distances.add(i, d);
                        nearbyAlerts.add(i, alert);
                        added = true;
                        break;
                    }
                }
                if(!added) {
                    distances.add(d);
                    nearbyAlerts.add(alert);
                }
            }
        }
        return nearbyAlerts;
    }
}
