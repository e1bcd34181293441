package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonFields;

/**
 * Realm-persisted role. It carries audit fields (created and modified by and date) and a hierarchy
 * value taken from server JSON.
 */
public class RoleRecord extends RealmObject
{
    @PrimaryKey
    private String roleId;

    private String roleName;
    private String description;
    private boolean active;

    private String createdBy;

    private Date createdDate;
    private String modifiedBy;
    private Date modifiedDate;
    private int hierarchy;

    public String getRoleId()
    {
        return q();
    }

    public String getRoleName()
    {
        return d1();
    }

    public boolean isActive()
    {
        return p();
    }

    public String getCreatedBy()
    {
        return G();
    }

    public Date getCreatedDate()
    {
        return m();
    }

    public Date getModifiedDate()
    {
        return q1();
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
        return R();
    }

    public int getHierarchy()
    {
        return O2();
    }

    public String getModifiedBy()
    {
        return i1();
    }

    // NON-ORM CONSTRUCTOR
    public RoleRecord(JSONObject json) throws JSONException
    {
        setRoleId(JsonFields.getString(json, "roleId"));
        setRoleName(JsonFields.getString(json, "roleName"));
        setDescription(JsonFields.getString(json, "description"));
        // getBoolean and getInt throw JSONException when the key is missing or cannot be
        // converted, so "isActive" and "hierarchy" are required. A failure aborts the whole
        // constructor. The JSON key is "isActive", while the field is active.
        setActive(json.getBoolean("isActive"));
        setCreatedBy(JsonFields.getString(json, "createdBy"));
        setCreatedDate(JsonFields.getDate(json, "createdDate"));
        setModifiedBy(JsonFields.getString(json,"modifiedBy"));
        setModifiedDate(JsonFields.getDate(json, "modifiedDate"));
        // getInt also converts numeric strings and fractional numbers. For example, 2.7 becomes 2.
        setHierarchy(json.getInt("hierarchy"));
    }

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public RoleRecord() {}

    /*
    The following methods are required for the realm database operations to function
    correctly via this implementation of the m4_2 interface.
     */
    public String q() {
        return this.roleId;
    }

    public String d1() {
        return this.roleName;
    }

    public boolean p() {
        return this.active;
    }

    public String G() {
        return this.createdBy;
    }

    public Date m() {
        return this.createdDate;
    }

    public Date q1() {
        return this.modifiedDate;
    }

    public String R() {
        return this.description;
    }

    public String i1() {
        return this.modifiedBy;
    }

    public int O2() {
        return this.hierarchy;
    }
}
