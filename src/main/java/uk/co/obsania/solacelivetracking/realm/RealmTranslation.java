/*
 * Holds one translated phrase pair as a Realm record keyed by translationId: a source phrase with
 * its language id, and the matching destination phrase with its language id. A record is either
 * created empty for Realm or filled from a JSON object whose keys match the field names.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmTranslation extends RealmObject {
    /**
     * Unique among stored translations, since Realm treats it as the primary key.
     */
    @PrimaryKey
    private String translationId;
    private String srcLanguageId;
    private String srcPhrase;
    private String dstLanguageId;
    private String dstPhrase;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public RealmTranslation() {
    }

    /**
     * Each field is read with JsonUtil.optString under a key spelled exactly like the field, so a
     * JSON key with another name leaves that field with whatever optString returns for a missing
     * key.
     */
    public RealmTranslation(JSONObject jsonObject) throws JSONException {
        this.translationId = JsonUtil.optString(jsonObject, "translationId");
        this.srcLanguageId = JsonUtil.optString(jsonObject, "srcLanguageId");
        this.srcPhrase = JsonUtil.optString(jsonObject, "srcPhrase");
        this.dstLanguageId = JsonUtil.optString(jsonObject, "dstLanguageId");
        this.dstPhrase = JsonUtil.optString(jsonObject, "dstPhrase");
    }

    public String getTranslationId() {
        return translationId;
    }

    public void setTranslationId(String translationId) {
        this.translationId = translationId;
    }

    public String getSrcLanguageId() {
        return srcLanguageId;
    }

    public void setSrcLanguageId(String srcLanguageId) {
        this.srcLanguageId = srcLanguageId;
    }

    public String getSrcPhrase() {
        return srcPhrase;
    }

    public void setSrcPhrase(String srcPhrase) {
        this.srcPhrase = srcPhrase;
    }

    public String getDstLanguageId() {
        return dstLanguageId;
    }

    public void setDstLanguageId(String dstLanguageId) {
        this.dstLanguageId = dstLanguageId;
    }

    public String getDstPhrase() {
        return dstPhrase;
    }

    public void setDstPhrase(String dstPhrase) {
        this.dstPhrase = dstPhrase;
    }
}
