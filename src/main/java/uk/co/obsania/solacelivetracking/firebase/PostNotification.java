/*
 * Adds a post id and a required link to the base fields; a missing or non-numeric postId makes
 * Integer.parseInt throw, and so does a missing link.
 */
package uk.co.obsania.solacelivetracking.firebase;

import java.util.Map;

public class PostNotification extends BaseNotification {
    final int postId;
    final String postLink;

    PostNotification(Map<String, String> data) {
        super(data);

        this.postId = Integer.parseInt(data.get("postId"));
        final String postLinkRaw = data.get("postLink");

        if (postLinkRaw == null)
            throw new IllegalArgumentException("postLink not defined");

        this.postLink = postLinkRaw;
    }
}
