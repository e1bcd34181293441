/*
 * Holds one email address of a contact, built from a ContactEmail2 record, from JSON, or empty for
 * filling through the setters.
 */
package uk.co.obsania.solacelivetracking.model;

import java.util.UUID;

import org.json.JSONObject;

import util.JsonFields;
import app.model.ContactEmail2;

public class ContactEmail
{
    private String contactEmailId;
    private String email;
    private String contactId;

    public ContactEmail(ContactEmail2 email)
    {
        // The id is taken from the record's getUuid, so it matches the stored record.
        this.contactEmailId = email.getUuid();
        this.email = email.getEmail();
        this.contactId = email.getContactId();
    }

    public ContactEmail(JSONObject json)
    {
        // No id is read from the JSON: each parse gets a fresh random UUID, so parsing the same
        // JSON twice yields two different contactEmailId values.
        contactEmailId = UUID.randomUUID().toString();
        email = JsonFields.getString(json, "email");
        contactId = JsonFields.getString(json, "contactId");
    }

    public ContactEmail()
    {
    }

    public String getContactEmailId()
    {
        return contactEmailId;
    }

    public void setContactEmailId(String id)
    {
        contactEmailId = id;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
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
