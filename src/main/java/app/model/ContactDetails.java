/*
 * Holds a contact's postal address, email, phone, fax, title and first name as a stored Realm
 * object. Each get-prefixed getter delegates to a plain accessor of the same field, and
 * formatAddress merges the two address lines into one display string.
 */
package app.model;

import io.realm.RealmObject;

public class ContactDetails extends RealmObject {
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String country;
    private String email;
    private String fax;
    private String firstName;
    private String phone;
    private String postcode;
    private String region;
    private String title;

    public String getCity() {
        return city();
    }

    public String getCountry() {
        return country();
    }

    public String getAddressLine1() {
        return addressLine1();
    }

    /**
     * Trims both address lines, treats null or blank as absent, then joins whatever remains with a
     * single space. Example: "  12 Main St " and "Flat 3" give "12 Main St Flat 3"; "  " and null
     * give defaultValue, which may itself be null.
     */
    public String formatAddress(String defaultValue) {
        String address1 = addressLine1();
        // The null test must come first, because trim() on a missing line would throw.
        if (address1 == null || addressLine1().trim().isEmpty()) {
            address1 = null;
        } else {
            address1 = addressLine1().trim();
        }
        String address2 = addressLine2();
        if (address2 == null || addressLine2().trim().isEmpty()) {
            address2 = null;
        } else {
            address2 = addressLine2().trim();
        }
        if (address1 != null && address2 != null) {
            return address1 + " " + address2;
        }
        if (address1 != null) {
            return address1;
        }
        if (address2 != null) {
            return address2;
        }
        return defaultValue;
    }

    public String getEmail() {
        return email();
    }

    public String getPostcode() {
        return postcode();
    }

    public String getFax() {
        return fax();
    }

    public String getAddressLine2() {
        return addressLine2();
    }

    public String getPhone() {
        return phone();
    }

    public String getRegion() {
        return region();
    }

    public String getTitle() {
        return title();
    }

    public String getFirstName() {
        return firstName();
    }

    /**
     * These accessors read the fields directly, and the getters above go through them rather than
     * reading the fields themselves.
     */
    public String firstName() {
        return this.firstName;
    }

    public String addressLine2() {
        return this.addressLine2;
    }

    public String email() {
        return this.email;
    }

    public String phone() {
        return this.phone;
    }

    public String title() {
        return this.title;
    }

    public String city() {
        return this.city;
    }

    public String addressLine1() {
        return this.addressLine1;
    }

    public String fax() {
        return this.fax;
    }

    public String country() {
        return this.country;
    }

    public String postcode() {
        return this.postcode;
    }

    public String region() {
        return this.region;
    }
}
