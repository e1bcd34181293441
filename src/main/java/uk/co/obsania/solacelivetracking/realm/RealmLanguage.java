/*
 * Keeps a language's id, name and code as a Realm record keyed by languageId, built from server
 * JSON or left empty for Realm.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmLanguage extends RealmObject {

    @PrimaryKey
    private String languageId;
    private String languageName;
    private String languageCode;

    public RealmLanguage() {
        // Empty for reflection
    }

    public RealmLanguage(JSONObject serverObject) throws JSONException {
        // Builds realm objects from json objects
        setLanguageId(JsonUtil.optString(serverObject, "languageId"));
        // Unlike languageId, name and code use getString, which throws JSONException when the key
        // is missing, so a server object lacking either one fails construction instead of
        // producing a partial record.
        setLanguageName(serverObject.getString("languageName"));
        setLanguageCode(serverObject.getString("languageCode"));
    }

    public String getLanguageId() {
        return languageId;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
