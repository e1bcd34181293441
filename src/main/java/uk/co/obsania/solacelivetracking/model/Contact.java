package uk.co.obsania.solacelivetracking.model;

import app.model.Contact2;

/**
 * Plain copy of a stored contact, so its values stay readable after the Realm instance is
 * closed. Its phone numbers and e-mails are looked up by contactId.
 */
public class Contact {
    private String contactId;
    private String contactName;
    private String contactDescription;

    public Contact(Contact2 contact) {
        contactId = contact.getContactId();
        contactName = contact.getContactName();
        contactDescription = contact.getContactDescription();
    }

    public String getContactId() {
        return contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactDescription() {
        return contactDescription;
    }
}
