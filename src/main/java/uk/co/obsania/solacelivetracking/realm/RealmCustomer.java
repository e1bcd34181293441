/*
 * Stores the customer's profile and branding in Realm, filled from a JSON object, and gives static
 * lookups for the current customer. Each lookup takes the first RealmCustomer that findFirst
 * returns, so the code expects a single stored customer. getCurrentCustomerId opens a Realm from
 * SolaceDB's configuration, but getLoggedInCustomer opens the default Realm. The two read the same
 * data only when that configuration is the default one. getLoggedInCustomerName builds on
 * getLoggedInCustomer and falls back to a value supplied by the caller.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.Customer;

public class RealmCustomer extends RealmObject {

    // ------ ATTRIBUTES ------ //

    @PrimaryKey
    private String customerId;
    private String customerName;
    private String logoId;
    private String primaryColour;
    private String secondaryColour;
    private String phoneNumber;
    private String medicalNumber;
    /**
     * The JSON constructor never sets this field, so it is filled only through setPremiseId.
     */
    private String premiseId;

    // ------ CONSTRUCTORS ------ //

    public RealmCustomer() {
    }

    /**
     * Copies seven string fields from the JSON; premiseId stays null.
     */
    public RealmCustomer(JSONObject customer) throws JSONException {
        setCustomerId(JsonUtil.optString(customer, "customerId"));
        setCustomerName(JsonUtil.optString(customer, "customerName"));
        setLogoId(JsonUtil.optString(customer, "logoId"));
        setPrimaryColour(JsonUtil.optString(customer, "primaryColour"));
        setSecondaryColour(JsonUtil.optString(customer, "secondaryColour"));
        setPhoneNumber(JsonUtil.optString(customer, "phoneNumber"));
        setMedicalNumber(JsonUtil.optString(customer, "medicalNumber"));
    }


    // ------ STATIC METHODS ------ //
    public static String getCurrentCustomerId() {
        // The id is read out as a plain Java String before the Realm closes, so the returned value
        // can still be used afterwards.
        try (Realm realmDB = Realm.getInstance(SolaceDB.getConfig())) {
            RealmCustomer customer = realmDB.where(RealmCustomer.class).findFirst();
            // No stored customer gives null.
            if (customer == null) {
                return null;
            }

            return customer.getCustomerId();
        }
    }
    // ------ GETTERS AND SETTERS ------ //

    public Object getPrimaryKey() {
        return getCustomerId();
    }

    public String getPrimaryKeyName() {
        return "customerId";
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public String getPrimaryColour() {
        return primaryColour;
    }

    public void setPrimaryColour(String primaryColour) {
        this.primaryColour = primaryColour;
    }

    public String getSecondaryColour() {
        return secondaryColour;
    }

    public void setSecondaryColour(String secondaryColour) {
        this.secondaryColour = secondaryColour;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getMedicalNumber() {
        return medicalNumber;
    }

    public void setMedicalNumber(String medicalNumber) {
        this.medicalNumber = medicalNumber;
    }

    public String getPremiseId() {
        return premiseId;
    }

    public void setPremiseId(String premiseId) {
        this.premiseId = premiseId;
    }

    /**
     * Builds a customer model from the data contained in the realm, or null if none exists.
     */
    public static Customer getLoggedInCustomer() {
        try {
            // Closed by hand in the finally block below; the Customer model is built before that,
            // while the managed object can still be read.
            Realm realmDB = Realm.getDefaultInstance();
            RealmCustomer realmCustomer;
            try {
                realmCustomer = realmDB.where(RealmCustomer.class).findFirst();
                if (realmCustomer == null) {
                    return null;
                }
                return new Customer(realmCustomer);
            } finally {
                realmDB.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * For example, getLoggedInCustomerName("Guest") returns "Guest" when no customer is stored,
     * when the lookup fails, or when the stored name is null; otherwise it returns the stored
     * name.
     */
    public static String getLoggedInCustomerName(String defaultValue) {
        Customer customer = getLoggedInCustomer();
        if (customer != null && customer.getCustomerName() != null) {
            return customer.getCustomerName();
        }
        return defaultValue;
    }
}
