/*
 * Lookup entry naming a phone number type, keyed in Realm by phoneNumberTypeId and read from JSON
 * with two JsonFields lookups.
 */
package app.model;

import util.JsonFields;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class PhoneNumberType2 extends RealmObject {

    /**
     * Realm enforces uniqueness on this id, so PhoneNumber2 values holding it resolve to at most
     * one type.
     */
    @PrimaryKey
    private String phoneNumberTypeId;

    private String typeName;

    public PhoneNumberType2() {
    }

    public PhoneNumberType2(JSONObject jsonObject) {
        setPhoneNumberTypeId(JsonFields.getString(jsonObject, "phoneNumberTypeId"));
        setTypeName(JsonFields.getString(jsonObject, "typeName"));
    }

    public String getPhoneNumberTypeId() {
        return phoneNumberTypeId;
    }

    public void setPhoneNumberTypeId(String phoneNumberTypeId) {
        this.phoneNumberTypeId = phoneNumberTypeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
