/*
 * Holds one role's definition, status and audit details as a Realm record keyed by roleId, parsed
 * from server JSON. Setters write the fields directly, while getters read through the realmGet$
 * accessors.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonFields;

public class RoleRecord extends RealmObject
{
    @PrimaryKey
    private String roleId;

    private String roleName;
    private String description;
    /**
     * Filled from the JSON key isActive, not active.
     */
    private boolean active;

    /**
     * createdBy and modifiedBy are stored as plain strings, with no Realm link to another record.
     */
    private String createdBy;

    /**
     * Both dates come from JsonFields.getDate, and whatever it returns for an absent or malformed
     * date is stored as is.
     */
    private Date createdDate;
    private String modifiedBy;
    private Date modifiedDate;
    /**
     * Read with json.getInt, so a missing key throws rather than defaulting to zero.
     */
    private int hierarchy;

    public String getRoleId()
    {
        return realmGet$roleId();
    }

    public String getRoleName()
    {
        return realmGet$roleName();
    }

    public boolean isActive()
    {
        return realmGet$active();
    }

    public String getCreatedBy()
    {
        return realmGet$createdBy();
    }

    public Date getCreatedDate()
    {
        return realmGet$createdDate();
    }

    public Date getModifiedDate()
    {
        return realmGet$modifiedDate();
    }

    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }

    public void setCreatedDate(Date createdDate)
    {
        this.createdDate = createdDate;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setHierarchy(int hierarchy)
    {
        this.hierarchy = hierarchy;
    }

    /**
     * The parameter carries the active flag, and isActive reads it back through realmGet$active.
     */
    public void setActive(boolean s)
    {
        this.active = s;
    }

    public void setModifiedBy(String modifiedBy)
    {
        this.modifiedBy = modifiedBy;
    }

    public void setModifiedDate(Date modifiedDate)
    {
        this.modifiedDate = modifiedDate;
    }

    public void setRoleId(String roleId)
    {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName)
    {
        this.roleName = roleName;
    }

    public String getDescription()
    {
        return realmGet$description();
    }

    public int getHierarchy()
    {
        return realmGet$hierarchy();
    }

    public String getModifiedBy()
    {
        return realmGet$modifiedBy();
    }

    // NON-ORM CONSTRUCTOR
    public RoleRecord(JSONObject json) throws JSONException
    {
        // The constructor throws JSONException from getBoolean or getInt when isActive or
        // hierarchy is missing or can't be converted. The string and date keys go through
        // JsonFields instead.
        setRoleId(JsonFields.getString(json, "roleId"));
        setRoleName(JsonFields.getString(json, "roleName"));
        setDescription(JsonFields.getString(json, "description"));
        // getBoolean also accepts the strings "true" and "false" in any case, and throws for
        // anything else.
        setActive(json.getBoolean("isActive"));
        setCreatedBy(JsonFields.getString(json, "createdBy"));
        setCreatedDate(JsonFields.getDate(json, "createdDate"));
        setModifiedBy(JsonFields.getString(json,"modifiedBy"));
        setModifiedDate(JsonFields.getDate(json, "modifiedDate"));
        setHierarchy(json.getInt("hierarchy"));
    }

    /**
     * No-argument constructor for Realm's use. It leaves strings and dates null, active false and
     * hierarchy zero.
     */
    public RoleRecord() {}

    /*
    The following methods are required for the realm database operations to function
    correctly via Realm's generated proxy interface.
     */
    public String realmGet$roleId() {
        return this.roleId;
    }

    public String realmGet$roleName() {
        return this.roleName;
    }

    public boolean realmGet$active() {
        return this.active;
    }

    public String realmGet$createdBy() {
        return this.createdBy;
    }

    public Date realmGet$createdDate() {
        return this.createdDate;
    }

    public Date realmGet$modifiedDate() {
        return this.modifiedDate;
    }

    public String realmGet$description() {
        return this.description;
    }

    public String realmGet$modifiedBy() {
        return this.modifiedBy;
    }

    public int realmGet$hierarchy() {
        return this.hierarchy;
    }
}
