/*
 * Adds a required integer message id to the base title and body; a missing or non-numeric id makes
 * the constructor throw.
 */
package uk.co.obsania.solacelivetracking.firebase;

import java.util.Map;

class MessageNotification extends BaseNotification {
    final int messageId;

    MessageNotification(Map<String, String> data) {
        super(data);

        final String messageIdRaw = data.get("messageId");
        if (messageIdRaw == null) {
            throw new IllegalArgumentException("messageId was null");
        }

        messageId = Integer.parseInt(messageIdRaw);
    }
}
