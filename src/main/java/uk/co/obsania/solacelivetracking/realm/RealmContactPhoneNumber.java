package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realm representation of a Solace Live Tracking contact phone number
 */
public class RealmContactPhoneNumber extends RealmObject {
    /* Private Fields */
    @PrimaryKey
    private String contactPhoneNumberId;
    private String phoneNumber;
    private String phoneNumberTypeId;
    private String contactId;

    /* Constructors */
    public RealmContactPhoneNumber() {}

    /**
     * Constructs a Realm Contact Phone Number object from a JSON Response
     * @param json Json object to convert
     * @throws JSONException
     */
    public RealmContactPhoneNumber(JSONObject json) throws JSONException {
        // As with contact emails, the key is a random UUID generated on each parse. Parsing the
        // same number again gives a new primary key rather than one that stays stable across
        // refreshes.
        setContactPhoneNumberId(UUID.randomUUID().toString());
        setPhoneNumber(JsonUtil.optString(json, "phoneNumber"));
        // phoneNumberTypeId and contactId are kept as plain ids, not Realm links. Nothing here
        // checks that the referenced type or contact exists.
        setPhoneNumberTypeId(JsonUtil.optString(json, "phoneNumberTypeId"));
        setContactId(JsonUtil.optString(json, "contactId"));
    }

    /**
     * Constructs a Contact Phone Number object from given values
     *
     * @param contactPhoneNumberId GUID for this contact phone number
     * @param phoneNumber App phone number for this contact
     * @param phoneNumberTypeId App GUID for phone number type of this phone number
     * @param contactId App GUID for contact with this phone number
     */
    public RealmContactPhoneNumber(String contactPhoneNumberId, String phoneNumber,
                                   String phoneNumberTypeId, String contactId) {
        // All four values are stored unchecked, and the caller supplies the primary key.
        setContactPhoneNumberId(contactPhoneNumberId);
        setPhoneNumber(phoneNumber);
        setPhoneNumberTypeId(phoneNumberTypeId);
        setContactId(contactId);
    }

    /* Public Methods */
    public String getContactPhoneNumberId() {
        return contactPhoneNumberId;
    }

    public void setContactPhoneNumberId(String contactPhoneNumberId) {
        this.contactPhoneNumberId = contactPhoneNumberId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumberTypeId() {
        return phoneNumberTypeId;
    }

    public void setPhoneNumberTypeId(String phoneNumberTypeId) {
        this.phoneNumberTypeId = phoneNumberTypeId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
