/*
 * Holds five strings describing one translation entry: an id, a source language id and phrase, and
 * a destination language id and phrase. Instances come from a JSON object whose keys match the
 * field names, from an address record, or empty and filled through setters. Nothing is validated,
 * and every field can be reassigned after construction.
 */
package uk.co.obsania.solacelivetracking.model;

import org.json.JSONObject;

import util.JsonFields;
import app.model.AddressRecord;

public class Translation {

    private String translationId;
    private String srcLanguageId;
    private String srcPhrase;
    private String dstLanguageId;
    private String dstPhrase;

    /**
     * Leaves all five fields null until the setters are called.
     */
    public Translation() {
    }

    /**
     * Reads each field through JsonFields.getString, using the field's own name as the key. If a
     * key is renamed on one side, that field gets whatever the helper returns for a missing key.
     */
    public Translation(JSONObject jsonObject) {
        translationId = JsonFields.getString(jsonObject, "translationId");
        srcLanguageId = JsonFields.getString(jsonObject, "srcLanguageId");
        srcPhrase = JsonFields.getString(jsonObject, "srcPhrase");
        dstLanguageId = JsonFields.getString(jsonObject, "dstLanguageId");
        dstPhrase = JsonFields.getString(jsonObject, "dstPhrase");
    }

    public Translation(AddressRecord addressRecord) {
        translationId = addressRecord.getStreet();
        srcLanguageId = addressRecord.getCity();
        srcPhrase = addressRecord.realmGet$region();
        dstLanguageId = addressRecord.realmGet$country();
        dstPhrase = addressRecord.realmGet$postalCode();
    }

    public String getDstLanguageId() {
        return dstLanguageId;
    }

    public String getDstPhrase() {
        return dstPhrase;
    }

    public String getSrcLanguageId() {
        return srcLanguageId;
    }

    public String getSrcPhrase() {
        return srcPhrase;
    }

    public String getTranslationId() {
        return translationId;
    }

    public void setDstLanguageId(String dstLanguageId) {
        this.dstLanguageId = dstLanguageId;
    }

    public void setDstPhrase(String dstPhrase) {
        this.dstPhrase = dstPhrase;
    }

    public void setSrcLanguageId(String srcLanguageId) {
        this.srcLanguageId = srcLanguageId;
    }

    public void setSrcPhrase(String srcPhrase) {
        this.srcPhrase = srcPhrase;
    }

    public void setTranslationId(String translationId) {
        this.translationId = translationId;
    }
}
