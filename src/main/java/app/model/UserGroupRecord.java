package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import util.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type User group record.
 */
public class UserGroupRecord extends RealmObject {

    @PrimaryKey
    private String userGroupId;

    private String parentId;

    private String ownerId;

    private String userGroupName;

    private String description;

    private String customerId;

    private boolean isActive;

    /**
     * isActive and userCount are primitives, so the no-argument constructor leaves them false and
     * 0.
     */
    private int userCount;

    /**
     * Instantiates a new User group record.
     */
    public UserGroupRecord() {}

    /**
     * Instantiates a new User group record.
     *
     * @param o the json object
     * @throws JSONException the json exception
     */
    public UserGroupRecord(JSONObject o) throws JSONException {
        // This builds a group from a JSON object. getBoolean and getInt throw JSONException when
        // the key is absent or its value cannot be read as that type, so a group without isActive
        // or userCount fails to build. The string fields go through JsonFields.getString instead.
        setUserGroupId(JsonFields.getString(o, "userGroupId"));
        setUserGroupName(JsonFields.getString(o, "userGroupName"));
        // org.json getBoolean accepts a JSON boolean or the strings "true" and "false" in any
        // letter case.
        setActive(o.getBoolean("isActive"));
        setCustomerId(JsonFields.getString(o, "customerId"));
        setParentId(JsonFields.getString(o, "parentId"));
        setOwnerId(JsonFields.getString(o, "ownerId"));
        // getInt accepts numbers and numeric strings and truncates any fraction toward zero, so
        // 3.7 gives 3.
        setUserCount(o.getInt("userCount"));
    }

    /**
     * Each accessor returns its field directly. The public getters call these accessors instead of
     * the fields.
     */
    public String realmGet$ownerId() {
        return ownerId;
    }

    public String realmGet$parentId() {
        return parentId;
    }

    public String realmGet$userGroupId() {
        return userGroupId;
    }

    public String realmGet$customerId() {
        return customerId;
    }

    public String realmGet$userGroupName() {
        return userGroupName;
    }

    public String realmGet$description() {
        return description;
    }

    public boolean realmGet$isActive() {
        return isActive;
    }

    public int realmGet$userCount() {
        return userCount;
    }

    /**
     * Gets owner id.
     *
     * @return the owner id
     */
    public String getOwnerId() {
        return this.realmGet$ownerId();
    }

    /**
     * Gets parent id.
     *
     * @return the parent id
     */
    public String getParentId() {
        return this.realmGet$parentId();
    }

    /**
     * Gets customer id.
     *
     * @return the customer id
     */
    public String getCustomerId() {
        return this.realmGet$customerId();
    }

    /**
     * Gets user count.
     *
     * @return the user count
     */
    public int getUserCount() {
        return this.realmGet$userCount();
    }

    /**
     * Gets user group id.
     *
     * @return the user group id
     */
    public String getUserGroupId() {
        return this.realmGet$userGroupId();
    }

    /**
     * Gets user group name.
     *
     * @return the user group name
     */
    public String getUserGroupName() {
        return this.realmGet$userGroupName();
    }

    /**
     * Is active boolean.
     *
     * @return the boolean
     */
    public boolean isActive() {
        return this.realmGet$isActive();
    }

    /**
     * Sets active.
     *
     * @param active the active
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * Sets parent id.
     *
     * @param parentId the parent id
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Sets owner id.
     *
     * @param ownerId the owner id
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Sets customer id.
     *
     * @param customerId the customer id
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Sets user count.
     *
     * @param userCount the user count
     */
    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /**
     * Sets user group id.
     *
     * @param userGroupId the user group id
     */
    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }

    /**
     * Sets user group name.
     *
     * @param userGroupName the user group name
     */
    public void setUserGroupName(String userGroupName) {
        this.userGroupName = userGroupName;
    }
}
