/*
 * Read-only copy of one user tied to a premise, taken field by field from a PremiseUser2 record.
 * Callers read it through getters, and getUserName joins the two name parts into a display name.
 */
package uk.co.obsania.solacelivetracking.model;

import app.model.PremiseUser2;

public class PremiseUser {

    private String id;
    private String premiseId;
    private String userId;
    private String customerId;
    private String firstname;
    private String surname;
    private String email;
    private String phone;


    public PremiseUser(PremiseUser2 user) {
        id = user.getId();
        premiseId = user.getPremiseId();
        userId = user.getUserId();
        customerId = user.getCustomerId();
        firstname = user.getFirstname();
        surname = user.getSurname();
        email = user.getEmail();
        phone = user.getPhone();
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored phone field, even though the getter name differs from the field name.
     */
    public String getPhoneNumber() {
        return phone;
    }

    public String getPremiseId() {
        return premiseId;
    }

    public String getSurname() {
        return surname;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Falls back to the surname alone when the first name is null or empty. For example, firstname
     * "" with surname "B" gives "B", and firstname "A" with surname "B" gives "A B".
     */
    public String getUserName() {
        if (firstname == null || firstname.isEmpty()) {
            return surname;
        } else {
            return firstname + " " + surname;
        }
    }
}
