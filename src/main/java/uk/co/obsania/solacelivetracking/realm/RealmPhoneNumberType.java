/*
 * Holds a phone number type, made of an id and a display name, as a Realm object keyed by
 * phoneNumberTypeId. It can be built from explicit values, from a PhoneNumberType, or from a JSON
 * object.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.PhoneNumberType;

@SuppressWarnings("unused")
public class RealmPhoneNumberType extends RealmObject{

    @PrimaryKey
    private String phoneNumberTypeId;
    private String typeName;

    public RealmPhoneNumberType(){}

    // parameterized constructor
    public RealmPhoneNumberType(String phoneNumberTypeId, String typeName){
        this.phoneNumberTypeId = phoneNumberTypeId;
        this.typeName = typeName;
    }

    // PhoneNumberType POJO transcription constructor
    public RealmPhoneNumberType(PhoneNumberType phoneNumberType)
    {
        // phoneNumberType must not be null, or the first getter call throws.
        this.phoneNumberTypeId = phoneNumberType.getPhoneNumberTypeId();
        this.typeName = phoneNumberType.getTypeName();
    }

    // constructor for converting json data to container data type
    public RealmPhoneNumberType(JSONObject jsonObject) throws JSONException
    {
        // Both values are read through JsonUtil.optString with keys that match the field names.
        phoneNumberTypeId = JsonUtil.optString(jsonObject, "phoneNumberTypeId");
        typeName = JsonUtil.optString(jsonObject, "typeName");
    }

    // getters and setters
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

    public Object getPrimaryKey() {
        return phoneNumberTypeId;
    }

    public String getPrimaryKeyName() {
        return "phoneNumberTypeId";
    }
}
