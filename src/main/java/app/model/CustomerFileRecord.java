package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONObject;

import util.JsonFields;

/**
 * Realm-persisted metadata for a file that belongs to a customer.
 */
public class CustomerFileRecord extends RealmObject
{
    @PrimaryKey
    private String customerFileId;

    private String customerFileName;
    private String customerFileTitle;
    private String mimeType;
    private Date startDate;
    private String customerId;
    private String createdBy;
    private String customerFileDescription;
    private String defenderStatus;

    /*
    The following methods are required for the realm database operations to function
    correctly via this implementation of the o2_2 interface.
    */
    public String B3() {
        return customerFileId;
    }

    public String M3() {
        return customerFileName;
    }

    public String e0() {
        return mimeType;
    }
    /**
     * The title and description have setters but are read only through these interface accessors.
     */
    public Date c0() {
        return startDate;
    }

    public String G() {
        return createdBy;
    }

    public String d() {
        return customerId;
    }

    public String f1() {
        return customerFileTitle;
    }

    public String x2() {
        return customerFileDescription;
    }

    public String n1() {
        return defenderStatus;
    }
    
    public String getCreatedBy()
    {
        return G();
    }

    public Date getStartDate()
    {
        return c0();
    }

    public String getCustomerFileId()
    {
        return B3();
    }

    public String getCustomerFileName()
    {
        return M3();
    }

    public String getCustomerId()
    {
        return d();
    }

    public String getDefenderStatus()
    {
        return n1();
    }

    public String getMimeType()
    {
        return e0();
    }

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
     * Every field except startDate uses optString without a fallback. A missing key is therefore
     * stored as "" rather than null, and absent values read back as empty strings.
     */
    public CustomerFileRecord(JSONObject json)
    {
        setCustomerFileId(json.optString("customerFileId"));
        setCustomerFileName(json.optString("customerFileName"));
        setMimeType(json.optString("mimeType"));
        // startDate is the only value read through JsonFields.
        setStartDate(JsonFields.getDate(json, "startDate"));
        setCreatedBy(json.optString("createdBy"));
        setCustomerId(json.optString("customerId"));
        setCustomerFileTitle(json.optString("customerFileTitle"));
        setCustomerFileDescription(json.optString("customerFileDescription"));
        setDefenderStatus(json.optString("defenderStatus"));
    }

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public CustomerFileRecord() {}
}
