/*
 * Base for message payloads: the constructor reads title and body from the data map and rejects
 * the map with IllegalArgumentException unless both keys are present.
 */
package uk.co.obsania.solacelivetracking.firebase;

import java.util.Map;

class Payload {
    final String title;
    final String body;

    private static final String TITLE_KEY = "title";
    private static final String BODY_KEY = "body";

    Payload(Map<String, String> data) {
        String title = data.get(TITLE_KEY);
        String body = data.get(BODY_KEY);

        if (title != null && body != null) {
            this.title = title;
            this.body = body;
        } else {
            throw new IllegalArgumentException("Invalid data");
        }
    }

}
