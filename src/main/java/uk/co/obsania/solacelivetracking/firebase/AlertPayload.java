/*
 * Turns a string map of message data into an alert payload: the base class first demands title and
 * body, then the alert id is required and parsed as a UUID, while category and risk ids are parsed
 * only when present.
 */
package uk.co.obsania.solacelivetracking.firebase;

import java.util.Map;
import java.util.UUID;

public class AlertPayload extends Payload {
    final UUID alertId;
    final UUID categoryId;
    final UUID riskId;

    private static final String ALERT_ID_KEY = "alertId";
    private static final String CATEGORY_ID_KEY = "categoryId";
    private static final String RISK_ID_KEY = "riskId";

    AlertPayload(Map<String, String> data) {
        super(data);

        String alertIdStr = data.get(ALERT_ID_KEY);
        String categoryStr = data.get(CATEGORY_ID_KEY);
        String riskIdStr = data.get(RISK_ID_KEY);
        if (alertIdStr != null) {
            this.alertId = UUID.fromString(alertIdStr);
        } else {
            throw new IllegalArgumentException("alertId was null");
        }

        // A missing category or risk key leaves that field null; a malformed UUID string in any of
        // the three keys makes UUID.fromString throw IllegalArgumentException.
        this.categoryId = (categoryStr != null) ? UUID.fromString(categoryStr) : null;
        this.riskId = (riskIdStr != null) ? UUID.fromString(riskIdStr) : null;
    }

}
