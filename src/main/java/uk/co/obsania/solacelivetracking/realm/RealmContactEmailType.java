package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.ContactEmailType;

/**
 * Realm representation of a Solace Live Tracking email type
 */
public class RealmContactEmailType extends RealmObject {
    /* Private Fields */
    @PrimaryKey
    private String emailTypeId;
    private String typeName;

    /* Constructors */
    public RealmContactEmailType() {}

    /**
     * Constructs a Contact Email Type from ContactEmailType model
     *
     * @param contactEmailType Object to convert to realm
     */
    public RealmContactEmailType(ContactEmailType contactEmailType) {
        // contactEmailType must not be null; its id becomes the primary key.
        this.setEmailTypeId(contactEmailType.getEmailTypeId());
        this.setTypeName(contactEmailType.getTypeName());
    }

    /**
     * Constructs a Realm Contact Email Type object from a JSON Response
     *
     * @param json Json object to convert
     * @throws JSONException
     */
    public RealmContactEmailType(JSONObject json) throws JSONException {
        setEmailTypeId(JsonUtil.optString(json, "emailTypeId"));
        // The JSON key is "emailTypeName", not "typeName" like the field.
        setTypeName(JsonUtil.optString(json, "emailTypeName"));
    }

    /* Public Methods */
    public String getEmailTypeId() {
        return emailTypeId;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * The setters are private, so values are set only by the constructors and no other class can
     * change them.
     */
    private void setEmailTypeId(String emailTypeId) {
        this.emailTypeId = emailTypeId;
    }

    private void setTypeName(String typeName) {
        this.typeName = typeName;
    }

}
