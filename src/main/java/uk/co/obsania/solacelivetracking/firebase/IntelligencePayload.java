/*
 * Builds an intelligence payload from message data, adding a required integer post id and a
 * required post link to the title and body the base class checks.
 */
package uk.co.obsania.solacelivetracking.firebase;

import java.util.Map;

public class IntelligencePayload extends Payload {
    final int postId;
    final String postLink;

    private static final String POST_ID_KEY = "postId";
    private static final String POST_LINK_KEY = "postLink";

    IntelligencePayload(Map<String, String> data) {
        super(data);

        String postIdStr = data.get(POST_ID_KEY);
        // A missing or non-numeric postId makes parseInt throw NumberFormatException, so
        // construction fails before the link is checked.
        this.postId = Integer.parseInt(postIdStr);

        final String link = data.get(POST_LINK_KEY);
        if (link != null) {
            this.postLink = link;
        } else {
            throw new IllegalArgumentException("postLink not defined");
        }
    }

}
