package uk.co.obsania.solacelivetracking.api.task;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Sends the chosen response option for a message. All data goes in the query and no body is
 * written.
 */
public class MessageResponseApiAsyncTask extends MessageApiAsyncTask {
    private final WeakReference<Activity> activity;
    private final String userId;
    private final int messageId;
    private final int messageResponseOptionId;

    /**
     * Constructs a new {@link MessageResponseApiAsyncTask}
     *
     * @param activity                  Instance of the {@link Activity} that called this asynchronous task
     * @param userId                    The id of the user to send a response for
     * @param messageId                 The id of the original message for the responseNumber
     * @param messageResponseOptionId   The sequence number of the response option found in the original message
     */
    public MessageResponseApiAsyncTask(Activity activity,
                                   String userId,
                                   int messageId,
                                   int messageResponseOptionId) {
        super();
        this.activity = new WeakReference<>(activity);
        this.userId = userId;
        this.messageId = messageId;
        this.messageResponseOptionId = messageResponseOptionId;
    }


    /**
     * Sends the chosen response option for the message
     */
    @Override
    protected Integer doInBackground(Void... params) {
        // For example, userId "u1", messageId 7 and option 2 give
        // "userId=u1&messageId=7&responseNumber=2". Passing a null body means no Content-Type is
        // set and nothing is written.
        return sendToBackend(activity,
                "message/response",
                String.format("userId=%s&messageId=%s&responseNumber=%s",
                userId,
                messageId,
                messageResponseOptionId), null);
    }
}
