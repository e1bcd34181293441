package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realm representation of a Solace Live Tracking contact
 */
public class RealmContact extends RealmObject {
    /* Private Fields */
    @PrimaryKey
    private String contactId;
    private String contactName;
    private String contactDescription;
    private String customerId;
    private String userId;

    /* Constructors */
    public RealmContact() {}

    /**
     * Constructs a Realm Contact object from a JSON Response
     *
     * @param json Json object to convert
     * @throws JSONException
     */
    public RealmContact(JSONObject json) throws JSONException {
        // contactId is the primary key. customerId and userId are plain strings, not Realm links,
        // so nothing here checks that they refer to stored records.
        setContactId(JsonUtil.optString(json, "contactId"));
        setContactName(JsonUtil.optString(json, "contactName"));
        // Unlike the other fields, contactDescription must be present, because getString throws
        // JSONException if the key is absent. A JSON null comes back from getString as the text
        // "null" and is stored as Java null. A literal "null" string is also stored as null, since
        // the two cannot be told apart.
        setContactDescription(json.getString("contactDescription").equals("null") ? null : json.getString("contactDescription"));
        setCustomerId(JsonUtil.optString(json, "customerId"));
        setUserId(JsonUtil.optString(json, "userId"));
    }

    /**
     * Constructs a Contact object with given values
     *
     * @param contactId          GUID for this contact
     * @param contactName        App name for this contact
     * @param contactDescription App description for this contact
     * @param customerId         App GUID for customer with this contact
     * @param userId             App GUID for user with this contact
     */
    public RealmContact(String contactId, String contactName, String contactDescription,
                        String customerId, String userId) {
        setContactId(contactId);
        setContactName(contactName);
        setContactDescription(contactDescription);
        setCustomerId(customerId);
        setUserId(userId);
    }

    /* Public Methods */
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
