/*
 * Holds an email type's id and name, copied from an EmailType or parsed from JSON, with no setters
 * after construction.
 */
package uk.co.obsania.solacelivetracking.model;

import org.json.JSONObject;

import util.JsonFields;
import app.model.EmailType;

public class ContactEmailType
{
    private String emailTypeId;
    private String typeName;

    public ContactEmailType(EmailType type)
    {
        this.emailTypeId = type.getEmailTypeId();
        this.typeName = type.getEmailTypeName();
    }

    public ContactEmailType(JSONObject json)
    {
        // The name comes from the emailTypeName key but is exposed as getTypeName.
        emailTypeId = JsonFields.getString(json, "emailTypeId");
        typeName = JsonFields.getString(json, "emailTypeName");
    }

    public ContactEmailType()
    {
    }

    public String getEmailTypeId()
    {
        return emailTypeId;
    }

    public String getTypeName()
    {
        return typeName;
    }
}
