/*
 * Builds a received message from a JSON object: the constructor reads the scalar fields and the
 * "responses" array, turning each array element into a ReceivedMessageResponseOption through
 * GetMessageResponses. Parse errors are printed and swallowed, so a partly filled object can come
 * out of the constructor.
 */
package uk.co.obsania.solacelivetracking.model.messaging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceivedMessage {

    private int messageId;
    private String title;
    private String body;
    private ArrayList<ReceivedMessageResponseOption> responses;
    private String customerName;

    public ReceivedMessage(JSONObject m){
        // Keys are read in order inside one try, so the first missing or mistyped key stops the
        // rest: a missing "body" leaves body, responses and customerName null while messageId and
        // title stay set.
        try {
            messageId = m.getInt("messageId");
            title = m.getString("title");
            body = m.getString("body");
            responses = GetMessageResponses(m.getJSONArray("responses"));
            customerName = m.getString("customerName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps elements in index order, so an empty array gives an empty list; a non-object element
     * throws out to the constructor's catch, leaving responses and customerName unset.
     */
    private ArrayList<ReceivedMessageResponseOption> GetMessageResponses(JSONArray r) throws JSONException {

        ArrayList<ReceivedMessageResponseOption> responses = new ArrayList<>();
        for(int i = 0; i < r.length(); i++){
            responses.add(new ReceivedMessageResponseOption(r.getJSONObject(i)));
        }
        return responses;

    }

    public String getBody() {
        return body;
    }

    public String getCustomerName() {
        return customerName;
    }

    public int getMessageId() {
        return messageId;
    }

    public ArrayList<ReceivedMessageResponseOption> getResponses() {
        return responses;
    }

    public String getTitle() {
        return title;
    }
}
