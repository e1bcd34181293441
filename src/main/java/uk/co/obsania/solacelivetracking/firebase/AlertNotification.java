/*
 * Parses an alert payload: title and body through the base class, a required alert id, and
 * category and risk ids that are left null when absent.
 */
package uk.co.obsania.solacelivetracking.firebase;

import java.util.Map;
import java.util.UUID;

public class AlertNotification extends BaseNotification {
    final UUID alertId, categoryId, riskId;

    AlertNotification(Map<String, String> data) {
        super(data);

        final String alertIdString = data.get("alertId"), categoryIdString = data.get("categoryId"), riskIdString = data.get("riskId");

        if (alertIdString == null)
            throw new IllegalArgumentException("alertId was null");

        // A malformed id makes UUID.fromString throw, so construction fails just as it does for a
        // missing alert id.
        this.alertId = UUID.fromString(alertIdString);

        if (categoryIdString != null) {
            this.categoryId = UUID.fromString(categoryIdString);
        } else this.categoryId = null;

        if (riskIdString != null) {
            this.riskId = UUID.fromString(riskIdString);
        } else this.riskId = null;
    }
}
