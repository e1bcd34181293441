/*
 * Lookup entry pairing an email type id with its name, stored in Realm with emailTypeId as primary
 * key and filled from JSON by the one-argument constructor.
 */
package app.model;

import util.JsonFields;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class EmailType extends RealmObject {

    /**
     * Realm keeps emailTypeId unique, so each type id maps to at most one stored name.
     */
    @PrimaryKey
    private String emailTypeId;

    private String emailTypeName;

    public EmailType() {
    }

    public EmailType(JSONObject jsonObject) {
        setEmailTypeId(JsonFields.getString(jsonObject, "emailTypeId"));
        setEmailTypeName(JsonFields.getString(jsonObject, "emailTypeName"));
    }

    public String getEmailTypeId() {
        return emailTypeId;
    }

    public void setEmailTypeId(String emailTypeId) {
        this.emailTypeId = emailTypeId;
    }

    public String getEmailTypeName() {
        return emailTypeName;
    }

    public void setEmailTypeName(String emailTypeName) {
        this.emailTypeName = emailTypeName;
    }

}
