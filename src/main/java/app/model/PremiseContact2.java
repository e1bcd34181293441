/*
 * Flattened record tying one contact to one premise, carrying the contact's name, description, one
 * email with its type id, one phone number with its type id, the customer id, a creation date and
 * a user flag. It is built from JSON with a freshly generated uuid and has no Realm primary key,
 * so the uuid returned by getId is the only field that separates two rows with the same content.
 */
package app.model;

import util.JsonFields;

import io.realm.RealmObject;

import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class PremiseContact2 extends RealmObject {

    /**
     * The JSON constructor fills this with a random UUID string; the no-argument constructor
     * leaves it unset until setUuid is called.
     */
    private String uuid;

    private String premiseId;

    private String contactId;

    private String contactName;

    private String contactDescription;

    private String email;

    private String emailTypeId;

    private String phoneNumber;

    private String phoneNumberTypeId;

    private String customerId;

    /**
     * Parsed from the JSON by JsonFields.getDate rather than kept as text.
     */
    private Date dateCreated;

    /**
     * Filled from the JSON key isSolaceUser, whose name differs from the field.
     */
    private boolean solaceUser;

    public PremiseContact2() {
    }

    public PremiseContact2(JSONObject jsonObject) {
        // Drawn anew on each construction, so reading the same JSON object twice produces two
        // objects with different ids but identical content.
        setUuid(UUID.randomUUID().toString());
        setPremiseId(JsonFields.getString(jsonObject, "premiseId"));
        // Nothing here keys on the premiseId and contactId pair, so one contactId can appear under
        // several premises.
        setContactId(JsonFields.getString(jsonObject, "contactId"));
        setContactName(JsonFields.getString(jsonObject, "contactName"));
        setContactDescription(JsonFields.getString(jsonObject, "contactDescription"));
        setEmail(JsonFields.getString(jsonObject, "email"));
        setEmailTypeId(JsonFields.getString(jsonObject, "emailTypeId"));
        setPhoneNumber(JsonFields.getString(jsonObject, "phoneNumber"));
        setPhoneNumberTypeId(JsonFields.getString(jsonObject, "phoneNumberTypeId"));
        setCustomerId(JsonFields.getString(jsonObject, "customerId"));
        setDateCreated(JsonFields.getDate(jsonObject, "dateCreated"));
        setSolaceUser(JsonFields.getBoolean(jsonObject, "isSolaceUser"));
    }

    /**
     * Returns uuid even though the setter is named setUuid, so a rename of the field must cover
     * both names.
     */
    public String getId() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPremiseId() {
        return premiseId;
    }

    public void setPremiseId(String premiseId) {
        this.premiseId = premiseId;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailTypeId() {
        return emailTypeId;
    }

    public void setEmailTypeId(String emailTypeId) {
        this.emailTypeId = emailTypeId;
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

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public boolean isSolaceUser() {
        return solaceUser;
    }

    public void setSolaceUser(boolean solaceUser) {
        this.solaceUser = solaceUser;
    }

}
