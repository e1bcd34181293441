/*
 * Holds one customer file's metadata as a Realm-stored record keyed by customerFileId, filled
 * either from a server JSON object or by copying another instance. The JSON path reads each field
 * with optional lookups, so a missing key does not abort construction. The copy path gives the new
 * record its own Date, so changing one record's timestamp leaves the other untouched.
 * getPrimaryKey and getPrimaryKeyName return the key value and the matching field name as a pair.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmCustomerFile extends RealmObject {

    @PrimaryKey
    private String customerFileId;
    private String customerFileName;
    private String mimeType;
    private Date createdOn;
    private String createdBy;
    private String customerId;
    private String customerFileTitle;
    private String customerFileDescription;

    public RealmCustomerFile() {
        // Empty for reflection
    }

    public RealmCustomerFile(JSONObject serverObject) throws JSONException {
        // Builds realm objects from json objects
        setCustomerFileId(serverObject.optString("customerFileId"));
        // org.json's optString returns a default string instead of null or throwing when the key
        // is absent, so these string fields are not null after this constructor.
        setCustomerFileName(serverObject.optString("customerFileName"));
        setMimeType(serverObject.optString("mimeType"));
        // createdOn is read from the server's "startDate" key, not a "createdOn" key, so a change
        // to that server field name has to be made here.
        setCreatedOn(JsonUtil.optDate(serverObject, "startDate"));
        setCreatedBy(serverObject.optString("createdBy"));
        setCustomerId(serverObject.optString("customerId"));
        setCustomerFileTitle(serverObject.optString("customerFileTitle"));
        setCustomerFileDescription(serverObject.optString("customerFileDescription"));
    }

    public RealmCustomerFile (RealmCustomerFile customerFile) {
        // is a copy constructor
        setCustomerFileId(customerFile.getCustomerFileId() != null ? customerFile.getCustomerFileId() : null);
        setCustomerFileName(customerFile.getCustomerFileName());
        setMimeType(customerFile.getMimeType());
        // Date is mutable, so a new Date with the same millisecond value keeps the copy
        // independent of the source; the String fields can be shared because strings are
        // immutable.
        setCreatedOn(customerFile.getCreatedOn() != null ? new Date(customerFile.getCreatedOn().getTime()) : null);
        setCreatedBy(customerFile.getCreatedBy() != null ? customerFile.getCreatedBy() : null);
        setCustomerId(customerFile.getCustomerId() != null ? customerFile.getCustomerId() : null);
        setCustomerFileTitle(customerFile.getCustomerFileTitle());
        setCustomerFileDescription(customerFile.getCustomerFileDescription());
    }

    /**
     * Returns the same value as getCustomerFileId, while getPrimaryKeyName gives the matching
     * field name, so both must change together if the key field ever changes.
     */
    public Object getPrimaryKey() {
        return getCustomerFileId();
    }

    public String getCustomerFileId() {
        return customerFileId;
    }

    public void setCustomerFileId(String customerFileId) {
        this.customerFileId = customerFileId;
    }

    public String getCustomerFileName() {
        return customerFileName;
    }

    public void setCustomerFileName(String customerFileName) {
        this.customerFileName = customerFileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerFileTitle() {
        return customerFileTitle;
    }

    public void setCustomerFileTitle(String customerFileTitle) {
        this.customerFileTitle = customerFileTitle;
    }

    public String getCustomerFileDescription() {
        return customerFileDescription;
    }

    public void setCustomerFileDescription(String customerFileDescription) {
        this.customerFileDescription = customerFileDescription;
    }

    public String getPrimaryKeyName() {
        return "customerFileId";
    }

}
