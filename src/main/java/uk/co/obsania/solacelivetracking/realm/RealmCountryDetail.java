/*
 * Stores a country detail type as a Realm record keyed by its id string, and rebuilds a
 * CountryDetail model from it. Records come either from an existing CountryDetail model or from a
 * JSON object. Lookups open their own Realm from SolaceDB's configuration and close it before
 * returning.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.CountryDetail;

public class RealmCountryDetail extends RealmObject {

    /**
     * Holds the UUID in string form; as the Realm primary key it must be unique across stored
     * details.
     */
    @PrimaryKey
    private String countryDetailTypeId;
    private String countryDetailTypeName;
    private boolean isSelected;

    public RealmCountryDetail() {
    }

    public RealmCountryDetail(CountryDetail detail) {
        // A null UUID on the model leaves the key unset rather than writing the string "null".
        UUID uuid = detail.getCountryDetailTypeId();
        if (uuid != null) {
            setCountryDetailTypeId(uuid.toString());
        }
        setCountryDetailTypeName(detail.getCountryDetailTypeName());
        setSelected(detail.isSelected());
    }

    /**
     * Selection is never read from JSON, so every detail built here starts deselected whatever the
     * payload says.
     */
    public RealmCountryDetail(JSONObject json) throws JSONException {
        setCountryDetailTypeId(JsonUtil.optString(json, "countryDetailTypeId"));
        setCountryDetailTypeName(JsonUtil.optString(json, "countryDetailTypeName"));
        setSelected(false);
    }

    // ------ STATIC METHODS ------ //

    public static CountryDetail getCountryDetail(String countryDetailTypeId) {
        // The model is built inside the try block because a managed Realm object can no longer be
        // read once its Realm is closed.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            RealmCountryDetail realmCountryDetail = realm.where(RealmCountryDetail.class)
                    .equalTo("countryDetailTypeId", countryDetailTypeId).findFirst();
            // No record with this id gives null rather than an exception.
            if (realmCountryDetail == null) {
                return null;
            }
            return new CountryDetail(realmCountryDetail);
        }
    }

    // ------ GETTERS AND SETTERS ------ //

    public String getCountryDetailTypeId() {
        return countryDetailTypeId;
    }

    public void setCountryDetailTypeId(String countryDetailTypeId) {
        this.countryDetailTypeId = countryDetailTypeId;
    }

    public String getCountryDetailTypeName() {
        return countryDetailTypeName;
    }

    public void setCountryDetailTypeName(String countryDetailTypeName) {
        this.countryDetailTypeName = countryDetailTypeName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
