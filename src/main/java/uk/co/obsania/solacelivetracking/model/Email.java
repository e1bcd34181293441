package uk.co.obsania.solacelivetracking.model;

import org.json.JSONObject;

import util.JsonFields;

/**
 * One of the user's additional e-mail addresses, as the server lists and returns it. Only
 * active addresses are used for notifications; the flag is switched from the list.
 */
public class Email {
    private String emailId;
    private String email;
    private String emailType;
    private boolean active;

    /**
     * A missing isActive reads as inactive.
     */
    public Email(JSONObject json) {
        emailId = JsonFields.getString(json, "userEmailId");
        email = JsonFields.getString(json, "email");
        emailType = JsonFields.getString(json, "emailType");
        active = json.optBoolean("isActive");
    }

    public String getEmailId() {
        return emailId;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The name of the address's type, as shown in the list.
     */
    public String getEmailType() {
        return emailType;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
