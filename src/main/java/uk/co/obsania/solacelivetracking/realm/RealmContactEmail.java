package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realm representation of a Solace Live Tracking contact email
 */
public class RealmContactEmail extends RealmObject {
    /* Private Fields */
    @PrimaryKey
    private String contactEmailId;
    private String email;
    /**
     * A plain id string rather than a Realm link to the contact.
     */
    private String contactId;

    /* Constructors */
    public RealmContactEmail() {}

    /**
     * Constructs a Realm Contact Email object from a JSON Response
     * @param json Json object to convert
     * @throws JSONException
     */
    public RealmContactEmail(JSONObject json) throws JSONException {
        // The key is a fresh random UUID on every parse and is never taken from the JSON. Parsing
        // the same email twice therefore yields two different primary keys.
        setContactEmailId(UUID.randomUUID().toString());
        setEmail(JsonUtil.optString(json, "email"));
        setContactId(JsonUtil.optString(json, "contactId"));
    }

    /**
     * Constructs a Contact Email object from given values
     *
     * @param contactEmailId GUID for this contact email
     * @param email App email for this contact
     * @param contactId App GUID for contact with this email
     */
    public RealmContactEmail(String contactEmailId, String email, String contactId) {
        // Here the caller owns the key. Passing an existing contactEmailId gives the same primary
        // key value as that record.
        setContactEmailId(contactEmailId);
        setEmail(email);
        setContactId(contactId);
    }

    /* Public Methods */
    public String getContactEmailId() {
        return contactEmailId;
    }

    public void setContactEmailId(String contactEmailId) {
        this.contactEmailId = contactEmailId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
