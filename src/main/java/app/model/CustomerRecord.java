/*
 * Stores the customer's branding and contact details as a Realm record keyed by customerId, filled
 * from server JSON. Static helpers read the first stored customer: findCustomerId returns just its
 * id, and findCustomer wraps it in a Customer model. getCustomerNameOrDefault builds on
 * findCustomer to supply a fallback name. The two lookups handle failures differently.
 */
package app.model;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.Customer;

import util.JsonFields;

public class CustomerRecord extends RealmObject {
    @PrimaryKey
    private String customerId;

    private String customerName;
    private String logoId;
    private String primaryColour;
    private String secondaryColour;
    private String phoneNumber;
    private String medicalNumber;
    private String customerCode;

    public String getCustomerId()
    {
        return realmGet$customerId();
    }

    public String getCustomerName()
    {
        return realmGet$customerName();
    }

    public String getLogoId()
    {
        return realmGet$logoId();
    }

    public String getMedicalNumber()
    {
        return realmGet$medicalNumber();
    }

    public String getPhoneNumber()
    {
        return realmGet$phoneNumber();
    }

    public String getCustomerCode()
    {
        return realmGet$customerCode();
    }

    public String getPrimaryColour() { return realmGet$primaryColour(); }

    public String getSecondaryColour() { return realmGet$secondaryColour(); }

    public void setCustomerId(String customerId)
    {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName)
    {
        this.customerName = customerName;
    }

    public void setLogoId(String logoId)
    {
        this.logoId = logoId;
    }

    public void setMedicalNumber(String medicalNumber)
    {
        this.medicalNumber = medicalNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public void setPrimaryColour(String primaryColour) { this.primaryColour = primaryColour; }

    public void setSecondaryColour(String secondaryColour)
    {
        this.secondaryColour = secondaryColour;
    }

    // NON-ORM CONSTRUCTOR
    public CustomerRecord(JSONObject json)
    {
        setCustomerId(JsonFields.getString(json, "customerId"));
        setCustomerName(JsonFields.getString(json, "customerName"));
        setLogoId(JsonFields.getString(json, "logoId"));
        setPrimaryColour(JsonFields.getString(json, "primaryColour"));
        setSecondaryColour(JsonFields.getString(json, "secondaryColour"));
        setPhoneNumber(JsonFields.getString(json, "phoneNumber"));
        setMedicalNumber(JsonFields.getString(json, "medicalNumber"));
        // customerCode has no setter, so the constructor assigns the field directly. It is read
        // back through getCustomerCode.
        this.customerCode = JsonFields.getString(json, "customerCode");
    }

    // NON-ORM Helper methods
    public static String findCustomerId()
    {
        String result = null;

        Realm realm = Realm.getInstance(SolaceDB.getConfig());
        try
        {
            // The query has no filter or sort. With more than one stored customer, the record
            // returned is whichever one findFirst yields.
            CustomerRecord customerRecord = realm.where(CustomerRecord.class)
                    .findFirst();
            if (customerRecord != null)
            {
                // The id is copied out before the finally block closes the Realm, because a
                // managed record can't be read after its Realm is closed.
                result = customerRecord.realmGet$customerId();
            }
        }
        finally
        {
            // Exceptions from opening or querying the Realm propagate to the caller here; only
            // findCustomer swallows them.
            realm.close();
        }
        return result;
    }

    public static Customer findCustomer() {
        try {
            // Uses the default Realm configuration, unlike findCustomerId, which takes its
            // configuration from SolaceDB.
            Realm realm = Realm.getDefaultInstance();

            try {
                Customer result = null;

                CustomerRecord customerRecord = realm.where(CustomerRecord.class).findFirst();

                if (customerRecord != null) {
                    // The Customer is built inside the inner try, so the record is read while the
                    // Realm is open.
                    result = new Customer(customerRecord);
                }

                return result;
            } finally {
                // This runs before the outer catch, so the Realm is closed even when the query
                // throws and null is returned.
                realm.close();
            }
        } catch (Exception e) {
            // Any failure to open or query Realm yields null
            return null;
        }
    }

    public static String getCustomerNameOrDefault(String defaultCustomerName) {
        Customer customer = findCustomer();
        // Falls back when there is no customer or its name is null; an empty name is returned as
        // is. For example, a stored name "North" gives "North". No stored customer, a failed Realm
        // open, or a null name all give defaultCustomerName.
        return customer == null
                ? defaultCustomerName
                : customer.getCustomerName() == null ? defaultCustomerName : customer.getCustomerName();
    }

    /**
     * No-argument constructor for Realm's use. It leaves every field null.
     */
    public CustomerRecord() {}

    /*
    The following methods are required for the realm database operations to function
    correctly via Realm's generated proxy interface.
     */
    public String realmGet$customerId() {
        return customerId;
    }

    public String realmGet$customerName() {
        return customerName;
    }

    public String realmGet$logoId() {
        return logoId;
    }

    public String realmGet$primaryColour() {
        return primaryColour;
    }

    public String realmGet$secondaryColour() {
        return secondaryColour;
    }

    public String realmGet$phoneNumber() {
        return phoneNumber;
    }

    public String realmGet$medicalNumber() {
        return medicalNumber;
    }

    public String realmGet$customerCode() {
        return customerCode;
    }
}
