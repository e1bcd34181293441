/*
 * Holds the title and body shared by every notification type; construction throws
 * IllegalArgumentException when either key is missing from the data map.
 */
package uk.co.obsania.solacelivetracking.firebase;

import java.util.Map;

class BaseNotification {
    final String title, body;

    BaseNotification(Map<String, String> data) {
        // Mandatory
        String titleRaw = data.get("title"), bodyRaw = data.get("body");

        if (titleRaw == null || bodyRaw == null) {
            throw new IllegalArgumentException("Invalid data");
        }

        this.title = titleRaw;
        this.body = bodyRaw;
    }
}
