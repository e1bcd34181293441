/*
 * Holds one customer file's metadata as a Realm record keyed by customerFileId, filled from a
 * server JSON object. Values go in through the setters and come out through getters that delegate
 * to the realmGet$ accessors.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONObject;

import util.JsonFields;

public class CustomerFileRecord extends RealmObject
{
    /**
     * Taken from the JSON's customerFileId. An absent key gives the empty string rather than null,
     * so every file parsed without an id gets that same key.
     */
    @PrimaryKey
    private String customerFileId;

    private String customerFileName;
    private String customerFileTitle;
    private String mimeType;
    private Date startDate;
    /**
     * Stored as a plain string, with no Realm link tying it to a stored CustomerRecord.
     */
    private String customerId;
    private String createdBy;
    private String customerFileDescription;
    private String defenderStatus;

    /*
    The following methods are required for the realm database operations to function
    correctly via Realm's generated proxy interface.
    */
    public String realmGet$customerFileId() {
        return customerFileId;
    }

    public String realmGet$customerFileName() {
        return customerFileName;
    }

    public String realmGet$mimeType() {
        return mimeType;
    }
    public Date realmGet$startDate() {
        return startDate;
    }

    public String realmGet$createdBy() {
        return createdBy;
    }

    public String realmGet$customerId() {
        return customerId;
    }

    /**
     * The title and description have setters but are read only through their realmGet$ accessors.
     */
    public String realmGet$customerFileTitle() {
        return customerFileTitle;
    }

    public String realmGet$customerFileDescription() {
        return customerFileDescription;
    }

    public String realmGet$defenderStatus() {
        return defenderStatus;
    }
    
    public String getCreatedBy()
    {
        return realmGet$createdBy();
    }

    public Date getStartDate()
    {
        return realmGet$startDate();
    }

    public String getCustomerFileId()
    {
        return realmGet$customerFileId();
    }

    public String getCustomerFileName()
    {
        return realmGet$customerFileName();
    }

    public String getCustomerId()
    {
        return realmGet$customerId();
    }

    public String getDefenderStatus()
    {
        return realmGet$defenderStatus();
    }

    public String getMimeType()
    {
        return realmGet$mimeType();
    }

    /**
     * Setters assign the fields directly and return nothing, and the JSON constructor is built
     * entirely from them.
     */
    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public void setCustomerFileDescription(String customerFileDescription)
    {
        this.customerFileDescription = customerFileDescription;
    }

    public void setCustomerFileId(String customerFileId)
    {
        this.customerFileId = customerFileId;
    }

    public void setCustomerFileName(String customerFileName)
    {
        this.customerFileName = customerFileName;
    }

    public void setCustomerFileTitle(String customerFileTitle)
    {
        this.customerFileTitle = customerFileTitle;
    }

    public void setCustomerId(String customerId)
    {
        this.customerId = customerId;
    }

    public void setDefenderStatus(String defenderStatus)
    {
        this.defenderStatus = defenderStatus;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    /**
     * Parses without throwing. optString returns the empty string for an absent key, so every
     * string field ends up non-null.
     */
    public CustomerFileRecord(JSONObject json)
    {
        setCustomerFileId(json.optString("customerFileId"));
        setCustomerFileName(json.optString("customerFileName"));
        setMimeType(json.optString("mimeType"));
        // The start date is the only field not read with optString. How it is parsed, and what an
        // absent or malformed value yields, is left to JsonFields.getDate.
        setStartDate(JsonFields.getDate(json, "startDate"));
        setCreatedBy(json.optString("createdBy"));
        setCustomerId(json.optString("customerId"));
        setCustomerFileTitle(json.optString("customerFileTitle"));
        setCustomerFileDescription(json.optString("customerFileDescription"));
        setDefenderStatus(json.optString("defenderStatus"));
    }

    /**
     * Realm uses this no-argument constructor when it creates or loads records. It leaves every
     * field null.
     */
    public CustomerFileRecord() {}
}
