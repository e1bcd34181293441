package uk.co.obsania.solacelivetracking.api.task;

import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.ActivityMessageDetail;
import uk.co.obsania.solacelivetracking.model.messaging.ReceivedMessage;

/**
 * Get a single message synchronously
 */
public class MessageApiSyncTask extends JsonApiAsyncTask {
    private ReceivedMessage message;

    /**
     * Constructs a new {@link MessageApiSyncTask}
     *
     * @param context    The context from within which this task will be executed.
     * @param messageId  The id of the message to fetch.
     */
    public MessageApiSyncTask(ActivityMessageDetail context, int messageId) {
        super(context, "message", String.format("messageId=%s", messageId));
    }

    /**
     * Returns null until readJson has built a message.
     */
    public ReceivedMessage GetMessage() { return message; }

    /**
     * Reads JSON response back as Java bean.
     */
    @Override
    protected void readJson(JSONObject json) {
        try {
            // json is null when the response body is empty. Any exception is printed here and does
            // not become an ApiReadException, so the message stays unset.
            message = new ReceivedMessage(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
