/*
 * Named link value attached to a premise, stored in Realm under premiseLinkId and filled from four
 * JSON fields.
 */
package app.model;

import util.JsonFields;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class PremiseLink2 extends RealmObject {

    /**
     * Taken from the JSON rather than generated, unlike the uuid-based classes, so reparsing the
     * same link gives the same key and Realm will not hold two rows for it.
     */
    @PrimaryKey
    private String premiseLinkId;

    /**
     * Can be matched against Premise2.premiseId to find the owning premise.
     */
    private String premiseId;

    private String linkName;

    private String linkValue;

    public PremiseLink2() {
    }

    public PremiseLink2(JSONObject jsonObject) {
        setPremiseLinkId(JsonFields.getString(jsonObject, "premiseLinkId"));
        setPremiseId(JsonFields.getString(jsonObject, "premiseId"));
        setLinkName(JsonFields.getString(jsonObject, "linkName"));
        setLinkValue(JsonFields.getString(jsonObject, "linkValue"));
    }

    public String getPremiseLinkId() {
        return premiseLinkId;
    }

    public void setPremiseLinkId(String premiseLinkId) {
        this.premiseLinkId = premiseLinkId;
    }

    public String getPremiseId() {
        return premiseId;
    }

    public void setPremiseId(String premiseId) {
        this.premiseId = premiseId;
    }

    /**
     * Has the same effect as setPremiseId and adds no checks.
     */
    public void updatePremiseId(String premiseId) {
        setPremiseId(premiseId);
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getLinkValue() {
        return linkValue;
    }

    public void setLinkValue(String linkValue) {
        this.linkValue = linkValue;
    }

}
