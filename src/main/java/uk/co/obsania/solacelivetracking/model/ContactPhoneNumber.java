/*
 * Holds one phone number of a contact together with its type id and owning contact id. It is built
 * from a PhoneNumber2 record, from JSON, or empty for filling through the setters, and every field
 * stays mutable afterwards.
 */
package uk.co.obsania.solacelivetracking.model;

import java.util.UUID;

import org.json.JSONObject;

import util.JsonFields;
import app.model.PhoneNumber2;

public class ContactPhoneNumber
{
    private String contactPhoneNumberId;
    private String phoneNumber;
    private String phoneNumberTypeId;
    private String contactId;

    public ContactPhoneNumber(PhoneNumber2 phoneNumber)
    {
        // The id comes from the record's getUuid, so it matches the stored phone number.
        this.contactPhoneNumberId = phoneNumber.getUuid();
        this.phoneNumber = phoneNumber.getPhoneNumber();
        this.phoneNumberTypeId = phoneNumber.getPhoneNumberTypeId();
        this.contactId = phoneNumber.getContactId();
    }

    public ContactPhoneNumber(JSONObject jsonObject)
    {
        // No id is read from the JSON: each parse creates a new random UUID, so two parses of the
        // same object give two distinct ids.
        contactPhoneNumberId = UUID.randomUUID().toString();
        phoneNumber = JsonFields.getString(jsonObject, "phoneNumber");
        phoneNumberTypeId = JsonFields.getString(jsonObject, "phoneNumberTypeId");
        contactId = JsonFields.getString(jsonObject, "contactId");
    }

    /**
     * Leaves all four fields null until the setters are called.
     */
    public ContactPhoneNumber()
    {
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumberTypeId()
    {
        return phoneNumberTypeId;
    }

    public void setPhoneNumberTypeId(String phoneNumberTypeId)
    {
        this.phoneNumberTypeId = phoneNumberTypeId;
    }

    public String getContactPhoneNumberId()
    {
        return contactPhoneNumberId;
    }

    public void setContactPhoneNumberId(String contactPhoneNumberId)
    {
        this.contactPhoneNumberId = contactPhoneNumberId;
    }

    public String getContactId()
    {
        return contactId;
    }

    public void setContactId(String contactId)
    {
        this.contactId = contactId;
    }
}
