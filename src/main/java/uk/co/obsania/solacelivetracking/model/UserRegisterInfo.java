/*
 * Carries the six values a user enters to register: username, first and last name, email, phone
 * number and password. All six are supplied through the constructor and can be changed with
 * setters. toJson turns the current values into a JSON object. The class is final and
 * Serializable, so an instance can also travel through Java serialization.
 */
package uk.co.obsania.solacelivetracking.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserRegisterInfo implements Serializable {
    private String username;
    private String firstname;
    private String lastname;
    private String email;
    private String phoneNumber;
    private String password;

    public UserRegisterInfo(String username, String firstname, String lastname, String email, String phoneNumber, String password) {
        this.username = username;
        this.firstname = firstname;
        this.lastname = lastname;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.password = password;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getFirstname() {
        return this.firstname;
    }

    public final String getLastname() {
        return this.lastname;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final String getUsername() {
        return this.username;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public final void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    /**
     * Builds a new object on each call, with keys matching the field names and the current field
     * values. JSONObject.put removes a key when its value is null, so an unset field is left out
     * rather than sent as null.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("username", this.username);
        json.put("firstname", this.firstname);
        json.put("lastname", this.lastname);
        json.put("email", this.email);
        json.put("phoneNumber", this.phoneNumber);
        json.put("password", this.password);
        return json;
    }
}
