/*
 * Stores one phone number for a contact together with its phone number type id, built from JSON
 * and identified only by a random uuid, with no Realm primary key.
 */
package app.model;

import util.JsonFields;

import io.realm.RealmObject;

import java.util.UUID;

import org.json.JSONObject;

public class PhoneNumber2 extends RealmObject {

    private String uuid;

    private String phoneNumber;

    /**
     * Can be matched against PhoneNumberType2.phoneNumberTypeId to find the type name.
     */
    private String phoneNumberTypeId;

    private String contactId;

    public PhoneNumber2() {
    }

    public PhoneNumber2(JSONObject jsonObject) {
        // Each call draws a new uuid, so the id does not come from the JSON and differs on every
        // parse of the same object.
        setUuid(UUID.randomUUID().toString());
        setPhoneNumber(JsonFields.getString(jsonObject, "phoneNumber"));
        setPhoneNumberTypeId(JsonFields.getString(jsonObject, "phoneNumberTypeId"));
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

}
