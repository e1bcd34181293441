/*
 * Maps one contact record from a JSON object onto a Realm-stored object keyed by contactId,
 * holding its name, description and the customer and user ids it belongs to. Realm uses the
 * no-argument constructor to create instances itself, and the JSON constructor fills every field
 * through the setters.
 */
package app.model;

import util.JsonFields;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact2 extends RealmObject {

    /**
     * Realm keeps contactId unique within the Contact2 table, so two objects with the same id
     * cannot both be stored.
     */
    @PrimaryKey
    private String contactId;

    private String contactName;

    private String contactDescription;

    private String customerId;

    private String userId;

    public Contact2() {
    }

    public Contact2(JSONObject jsonObject) throws JSONException {
        setContactId(JsonFields.getString(jsonObject, "contactId"));
        setContactName(JsonFields.getString(jsonObject, "contactName"));
        // The literal text "null" is stored as no description
        setContactDescription(jsonObject.getString("contactDescription").equals("null") ? null : jsonObject.getString("contactDescription"));
        setCustomerId(JsonFields.getString(jsonObject, "customerId"));
        setUserId(JsonFields.getString(jsonObject, "userId"));
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactDescription() {
        return contactDescription;
    }

    public void setContactDescription(String contactDescription) {
        this.contactDescription = contactDescription;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
