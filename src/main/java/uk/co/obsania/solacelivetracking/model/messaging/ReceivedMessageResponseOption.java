/*
 * Holds one answer option for a received message, read from a JSON object. The id and text are
 * read together, and the share-location flag is read on its own.
 */
package uk.co.obsania.solacelivetracking.model.messaging;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceivedMessageResponseOption {

    private int messageResponseOptionsId;
    private String response;
    private boolean shareLocation = false;

    public ReceivedMessageResponseOption(JSONObject r){
        // A missing "messageResponseOptionsId" skips the "response" read too, leaving id 0 and
        // response null.
        try {
            messageResponseOptionsId = r.getInt("messageResponseOptionsId");
            response = r.getString("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Read separately so a missing flag keeps the default of false
        try {
            shareLocation = r.getBoolean("shareLocation");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getMessageResponseOptionsId() {
        return messageResponseOptionsId;
    }

    public String getResponse() {
        return response;
    }

    public boolean getShareLocation() {
        return shareLocation;
    }
}
