/*
 * Describes one file attached to a customer: its id, name, MIME type, creation date and author,
 * owning customer id, title, description and a defender status string. Three constructors fill it
 * from a JSON object, a Media2 item or a stored CustomerFileRecord. Each sets a different subset
 * of fields, so which getters return null depends on where the object came from. The setters let
 * callers fill in the rest afterwards.
 */
package uk.co.obsania.solacelivetracking.model;

import java.util.Date;

import util.JsonFields;

import org.json.JSONObject;

import app.model.Media2;
import app.model.CustomerFileRecord;

public class CustomerFile {
    private String customerFileId;
    private String customerFileName;
    private String mimeType;
    private Date createdOn;
    private String createdBy;
    private String customerId;
    private String customerFileTitle;
    private String customerFileDescription;
    private String defenderStatus;

    public CustomerFile() {
    }

    /**
     * The text fields use optString, which returns an empty string rather than null for a missing
     * key. createdOn is the only field that goes through JsonFields.getDate, and it reads the
     * "startDate" key, not a "createdOn" key.
     */
    public CustomerFile(JSONObject jsonObject) {
        customerFileId = jsonObject.optString("customerFileId");
        customerFileName = jsonObject.optString("customerFileName");
        mimeType = jsonObject.optString("mimeType");
        createdOn = JsonFields.getDate(jsonObject, "startDate");
        createdBy = jsonObject.optString("createdBy");
        customerId = jsonObject.optString("customerId");
        customerFileTitle = jsonObject.optString("customerFileTitle");
        customerFileDescription = jsonObject.optString("customerFileDescription");
        defenderStatus = jsonObject.optString("defenderStatus");
    }

    /**
     * Only the id, name and MIME type come from the media item. The date, author, customer id,
     * title, description and defender status stay null.
     */
    public CustomerFile(Media2 media) {
        customerFileId = media.getMediaId();
        customerFileName = media.getMediaName();
        mimeType = media.getMimeType();
    }

    /**
     * createdOn comes from the record's start date, the same value the JSON path reads. Title and
     * description have no source in the record and stay null until their setters are called.
     */
    public CustomerFile(CustomerFileRecord customerFileRecord) {
        customerFileId = customerFileRecord.getCustomerFileId();
        customerFileName = customerFileRecord.getCustomerFileName();
        mimeType = customerFileRecord.getMimeType();
        createdOn = customerFileRecord.getStartDate();
        createdBy = customerFileRecord.getCreatedBy();
        customerId = customerFileRecord.getCustomerId();
        defenderStatus = customerFileRecord.getDefenderStatus();
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public String getCustomerFileDescription() {
        return customerFileDescription;
    }

    public String getCustomerFileId() {
        return customerFileId;
    }

    public String getCustomerFileName() {
        return customerFileName;
    }

    public String getCustomerFileTitle() {
        return customerFileTitle;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getDefenderStatus() {
        return defenderStatus;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public void setCustomerFileDescription(
            String customerFileDescription) {
        this.customerFileDescription = customerFileDescription;
    }

    public void setCustomerFileId(String customerFileId) {
        this.customerFileId = customerFileId;
    }

    public void setCustomerFileName(String customerFileName) {
        this.customerFileName = customerFileName;
    }

    public void setCustomerFileTitle(String customerFileTitle) {
        this.customerFileTitle = customerFileTitle;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
