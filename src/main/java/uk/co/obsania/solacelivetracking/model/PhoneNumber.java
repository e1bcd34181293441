package uk.co.obsania.solacelivetracking.model;

import org.json.JSONObject;

import util.JsonFields;

/**
 * One of the user's additional phone numbers, as the server lists and returns it. The active flag
 * is switched from the list.
 */
public class PhoneNumber {
    private String phoneNumberId;
    private String phoneNumber;
    private String phoneNumberType;
    private boolean active;

    /**
     * A missing isActive reads as inactive.
     */
    public PhoneNumber(JSONObject json) {
        phoneNumberId = JsonFields.getString(json, "userPhoneNumberId");
        phoneNumber = JsonFields.getString(json, "phoneNumber");
        phoneNumberType = JsonFields.getString(json, "phoneNumberType");
        active = json.optBoolean("isActive");
    }

    public String getPhoneNumberId() {
        return phoneNumberId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * The name of the number's type, as shown in the list.
     */
    public String getPhoneNumberType() {
        return phoneNumberType;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
