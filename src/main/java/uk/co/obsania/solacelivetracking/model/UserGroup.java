/*
 * Snapshot of a user group copied from its stored Realm record, plus a static lookup that fetches
 * one group's name by id from the default Realm. The constructor copies the id, name, active flag,
 * customer id and user count. The three SOS strings are not part of that copy and stay null until
 * their setters are called.
 */
package uk.co.obsania.solacelivetracking.model;

import io.realm.Realm;

import app.model.UserGroupRecord;

public class UserGroup{
    /**
     * Reads the record's values once, so later changes to the record are not reflected in this
     * object.
     */
    public UserGroup(UserGroupRecord userGroupRecord) {
        userGroupId = userGroupRecord.getUserGroupId();
        userGroupName = userGroupRecord.getUserGroupName();
        isActive = userGroupRecord.isActive();
        customerId = userGroupRecord.getCustomerId();
        userCount = userGroupRecord.getUserCount();
    }

    private String userGroupId;
    private String userGroupName;
    private boolean isActive;
    private String customerId;
    private String sosPhoneNumbers;
    private String sosEmails;
    private String sosNotifyAllMembers;
    private int userCount;

    public String getCustomerId() {
        return customerId;
    }

    public String getSosEmails() {
        return sosEmails;
    }

    public String getSosNotifyAllMembers() {
        return sosNotifyAllMembers;
    }

    public String getSosPhoneNumbers() {
        return sosPhoneNumbers;
    }

    public int getUserCount() {
        return userCount;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public String getUserGroupName() {
        return userGroupName;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setSosEmails(String sosEmails) {
        this.sosEmails = sosEmails;
    }

    public void setSosNotifyAllMembers(String sosNotifyAllMembers) {
        this.sosNotifyAllMembers = sosNotifyAllMembers;
    }

    public void setSosPhoneNumbers(String sosPhoneNumbers) {
        this.sosPhoneNumbers = sosPhoneNumbers;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }

    public void setUserGroupName(String userGroupName) {
        this.userGroupName = userGroupName;
    }

    /**
     * Opens the default Realm in try-with-resources so it is closed on every path, and reads the
     * name while the instance is still open. Returns "" when no record has the given userGroupId.
     * When several records match, findFirst takes the first one.
     */
    public static String getSpecificGroupName(String userGroupId) {
        try(Realm realm = Realm.getDefaultInstance()) {
            UserGroupRecord userGroupRecord = realm.where(UserGroupRecord.class)
                    .equalTo("userGroupId", userGroupId)
                    .findFirst();
            if (userGroupRecord != null) {
                return userGroupRecord.getUserGroupName();
            }
        }
        return "";
    }
}
