/*
 * Keeps a user group's settings as a Realm record keyed by userGroupId: its name, active flag,
 * customer id, SOS phone numbers, emails and notify-all setting, and user count. It is built
 * either by copying from a UserGroup model or by reading a JSON object whose keys match the field
 * names.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.UserGroup;

public class RealmUserGroup extends RealmObject {

    @PrimaryKey
    private String userGroupId;

    private String userGroupName;
    private boolean isActive;
    private String customerId;
    private String sosPhoneNumbers;
    private String sosEmails;
    /**
     * Stored as a string, not a boolean, both here and in the model getter that it is copied from.
     */
    private String sosNotifyAllMembers;
    private int userCount;

    public RealmUserGroup() {
    }

    /**
     * Copies every field except customerId, so a group built from the model keeps customerId null;
     * only the JSON constructor sets it.
     */
    public RealmUserGroup(UserGroup userGroup) {
        this.userGroupId = userGroup.getUserGroupId();
        this.userGroupName = userGroup.getUserGroupName();
        this.isActive = userGroup.isActive();

        this.sosPhoneNumbers = userGroup.getSosPhoneNumbers();
        this.sosEmails = userGroup.getSosEmails();
        this.sosNotifyAllMembers = userGroup.getSosNotifyAllMembers();

        this.userCount = userGroup.getUserCount();
    }

    /**
     * The string fields use JsonUtil.optString under keys named like the fields, but isActive and
     * userCount use JSONObject's strict getters, which throw JSONException when the key is missing
     * or cannot be converted, so the whole record fails instead of taking a default.
     */
    public RealmUserGroup(@Nonnull JSONObject jsonObject) throws JSONException {
        this.userGroupId = JsonUtil.optString(jsonObject, "userGroupId");
        this.userGroupName = JsonUtil.optString(jsonObject, "userGroupName");
        this.isActive = jsonObject.getBoolean("isActive");

        this.customerId = JsonUtil.optString(jsonObject, "customerId");
        this.sosPhoneNumbers = JsonUtil.optString(jsonObject, "sosPhoneNumbers");
        this.sosEmails = JsonUtil.optString(jsonObject, "sosEmails");
        this.sosNotifyAllMembers = JsonUtil.optString(jsonObject, "sosNotifyAllMembers");

        this.userCount = jsonObject.getInt("userCount");
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }

    public String getUserGroupName() {
        return userGroupName;
    }

    public void setUserGroupName(String userGroupName) {
        this.userGroupName = userGroupName;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Writes the isActive field; unlike the getter, the setter's name drops the "is" prefix.
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getSosPhoneNumbers() {
        return sosPhoneNumbers;
    }

    public void setSosPhoneNumbers(String sosPhoneNumbers) {
        this.sosPhoneNumbers = sosPhoneNumbers;
    }

    public String getSosEmails() {
        return sosEmails;
    }

    public void setSosEmails(String sosEmails) {
        this.sosEmails = sosEmails;
    }

    public String getSosNotifyAllMembers() {
        return sosNotifyAllMembers;
    }

    public void setSosNotifyAllMembers(String sosNotifyAllMembers) {
        this.sosNotifyAllMembers = sosNotifyAllMembers;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }
}
