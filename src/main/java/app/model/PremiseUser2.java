/*
 * Record of one user assigned to a premise, with the user's id, customer id, names, email and
 * phone, built from JSON. It has no Realm primary key, and its random uuid, returned by getId, is
 * the only field that separates otherwise identical rows.
 */
package app.model;

import util.JsonFields;

import io.realm.RealmObject;

import java.util.UUID;

import org.json.JSONObject;

public class PremiseUser2 extends RealmObject {

    /**
     * Set by the JSON constructor to a random UUID string; the no-argument constructor leaves it
     * unset until setUuid is called.
     */
    private String uuid;

    /**
     * premiseId and userId together link a user to a premise; nothing here keys on the pair, so
     * one userId can sit under several premises.
     */
    private String premiseId;

    private String userId;

    private String customerId;

    private String firstname;

    private String surname;

    private String email;

    private String phone;

    public PremiseUser2() {
    }

    public PremiseUser2(JSONObject jsonObject) {
        // A fresh uuid on each call means parsing one JSON user twice gives two objects with
        // different ids but the same user data.
        setUuid(UUID.randomUUID().toString());
        setPremiseId(JsonFields.getString(jsonObject, "premiseId"));
        setUserId(JsonFields.getString(jsonObject, "userId"));
        setCustomerId(JsonFields.getString(jsonObject, "customerId"));
        setFirstname(JsonFields.getString(jsonObject, "firstname"));
        setSurname(JsonFields.getString(jsonObject, "surname"));
        setEmail(JsonFields.getString(jsonObject, "email"));
        setPhone(JsonFields.getString(jsonObject, "phone"));
    }

    public String getId() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPremiseId() {
        return premiseId;
    }

    public void setPremiseId(String premiseId) {
        this.premiseId = premiseId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
