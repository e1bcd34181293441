package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonFields;

/**
 * Realm-stored user location type (a kind of place the user marks, used as an alert category),
 * keyed by its id.
 */
public class UserLocationType2 extends RealmObject {

    @PrimaryKey
    private String userLocationTypeId;
    private String userLocationTypeName;
    private boolean deleted;

    /**
     * Realm needs a public no-argument constructor.
     */
    public UserLocationType2() {
    }

    /**
     * getBoolean throws JSONException when isDeleted is missing; it also accepts the strings
     * "true" and "false".
     */
    public UserLocationType2(JSONObject jobj) throws JSONException {
        userLocationTypeId = JsonFields.getString(jobj, "userLocationTypeId");
        userLocationTypeName = JsonFields.getString(jobj, "userLocationTypeName");
        deleted = jobj.getBoolean("isDeleted");
    }

    public String getUserLocationTypeId() {
        return userLocationTypeId;
    }

    public String getUserLocationTypeName() {
        return userLocationTypeName;
    }

    /**
     * The display name, which is the type name.
     */
    public String getName() {
        return userLocationTypeName;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
