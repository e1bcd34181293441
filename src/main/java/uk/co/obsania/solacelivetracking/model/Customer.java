/*
 * Holds one customer's display and contact details: name, logo id, two colours, phone and medical
 * numbers, and a premise id. It can be built from a JSON object, a stored CustomerRecord or a
 * RealmCustomer. The two static methods open the default Realm, read the first CustomerRecord
 * found there and copy it through the record constructor, so callers get a separate Customer
 * object instead of the stored record. Instances are plain mutable holders, and nothing here
 * writes back to storage.
 */
package uk.co.obsania.solacelivetracking.model;

import io.realm.Realm;

import util.JsonFields;

import org.json.JSONObject;

import app.model.CustomerRecord;
import uk.co.obsania.solacelivetracking.realm.RealmCustomer;

public class Customer {
    private String customerId;
    private String customerName;
    private String logoId;
    private String primaryColour;
    private String secondaryColour;
    private String phoneNumber;
    private String medicalNumber;
    private String premiseId;

    public Customer() {
    }

    /**
     * Each field is read by its own key through JsonFields.getString. What a missing key yields
     * depends on that helper, so no field here is known to be non-null.
     */
    public Customer(JSONObject jsonObject) {
        customerId = JsonFields.getString(jsonObject, "customerId");
        customerName = JsonFields.getString(jsonObject, "customerName");
        logoId = JsonFields.getString(jsonObject, "logoId");
        primaryColour = JsonFields.getString(jsonObject, "primaryColour");
        secondaryColour = JsonFields.getString(jsonObject, "secondaryColour");
        phoneNumber = JsonFields.getString(jsonObject, "phoneNumber");
        medicalNumber = JsonFields.getString(jsonObject, "medicalNumber");
        premiseId = JsonFields.getString(jsonObject, "premiseId");
    }

    /**
     * premiseId is taken from the record's customer code, so a Customer built from a record
     * returns that code from getPremiseId.
     */
    public Customer(CustomerRecord customerRecord) {
        customerId = customerRecord.getCustomerId();
        customerName = customerRecord.getCustomerName();
        logoId = customerRecord.getLogoId();
        primaryColour = customerRecord.getPrimaryColour();
        secondaryColour = customerRecord.getSecondaryColour();
        phoneNumber = customerRecord.getPhoneNumber();
        medicalNumber = customerRecord.getMedicalNumber();
        premiseId = customerRecord.getCustomerCode();
    }

    public Customer(RealmCustomer realmCustomer) {
        customerId = realmCustomer.getCustomerId();
        customerName = realmCustomer.getCustomerName();
        logoId = realmCustomer.getLogoId();
        primaryColour = realmCustomer.getPrimaryColour();
        secondaryColour = realmCustomer.getSecondaryColour();
        phoneNumber = realmCustomer.getPhoneNumber();
        medicalNumber = realmCustomer.getMedicalNumber();
        premiseId = realmCustomer.getPremiseId();
    }

    /**
     * Reads whichever CustomerRecord findFirst returns from the default Realm. It returns null
     * when no record is stored, or when opening or querying fails, after printing the stack trace.
     * The try-with-resources closes the Realm before returning, which is why the record is copied
     * into a Customer first: Realm objects are no longer valid once their instance is closed.
     */
    public static Customer getCustomer() {
        try (Realm realm = Realm.getDefaultInstance()) {
            CustomerRecord customerRecord = realm.where(CustomerRecord.class).findFirst();

            if (customerRecord != null) {
                return new Customer(customerRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs the same lookup as getCustomer but yields only the id, or an empty string when no
     * record exists, so callers cannot tell a missing record from a stored empty id. There is no
     * catch here, so a failure to open the Realm reaches the caller. The class has no instance
     * getter for customerId, so this is the only way to read it.
     */
    public static String getCustomerId() {
        try (Realm realm = Realm.getDefaultInstance()) {
            CustomerRecord customerRecord = realm.where(CustomerRecord.class).findFirst();
            if (customerRecord != null) {
                Customer customer = new Customer(customerRecord);
                return customer.customerId;
            }
        }
        return "";
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getLogoId() {
        return logoId;
    }

    public String getMedicalNumber() {
        return medicalNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPremiseId() {
        return premiseId;
    }

    public String getPrimaryColour() {
        return primaryColour;
    }

    public String getSecondaryColour() {
        return secondaryColour;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public void setMedicalNumber(String medicalNumber) {
        this.medicalNumber = medicalNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPremiseId(String premiseId) {
        this.premiseId = premiseId;
    }

    public void setPrimaryColour(String primaryColour) {
        this.primaryColour = primaryColour;
    }

    public void setSecondaryColour(String secondaryColour) {
        this.secondaryColour = secondaryColour;
    }
}
