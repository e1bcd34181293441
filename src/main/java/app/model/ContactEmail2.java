/*
 * Holds one email address for a contact, built from JSON with a fresh random uuid and with no
 * primary key, so Realm does not stop two rows with identical content.
 */
package app.model;

import util.JsonFields;

import io.realm.RealmObject;

import java.util.UUID;

import org.json.JSONObject;

public class ContactEmail2 extends RealmObject {

    private String uuid;

    private String contactId;

    private String email;

    public ContactEmail2() {
    }

    public ContactEmail2(JSONObject jsonObject) {
        // A new random uuid is drawn on each construction, so parsing the same JSON twice gives
        // two objects with different uuids.
        setUuid(UUID.randomUUID().toString());
        setEmail(JsonFields.getString(jsonObject, "email"));
        setContactId(JsonFields.getString(jsonObject, "contactId"));
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
