package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonFields;

/**
 * Realm-stored language of the translation phrases, keyed by languageId.
 */
public class Language2 extends RealmObject {

    @PrimaryKey
    private String languageId;
    private String languageName;

    /**
     * Realm needs a public no-argument constructor.
     */
    public Language2() {
    }

    /**
     * getString throws JSONException when languageName is missing, so an entry without a name is
     * not stored.
     */
    public Language2(JSONObject jobj) throws JSONException {
        languageId = JsonFields.getString(jobj, "languageId");
        languageName = jobj.getString("languageName");
    }

    public String getLanguageName() {
        return languageName;
    }
}
