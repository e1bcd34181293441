/*
 * Holds the metadata for one media item that Realm stores, keyed by mediaId and tied to an alert
 * through alertId.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

import util.JsonFields;

public class Media2 extends RealmObject {

    @PrimaryKey
    private String mediaId;
    private String mediaName;
    private String mimeType;
    private String alertId;
    private String url;

    public Media2() {
    }
    /**
     * Fills the id, name, MIME type and alertId from JSON. url is not read here and stays null
     * until setUrl or assignUrl is called.
     */
    public Media2(JSONObject jobj) {
        setMediaId(JsonFields.getString(jobj,"mediaId"));
        setMediaName(JsonFields.getString(jobj, "mediaName"));
        setMimeType(JsonFields.getString(jobj, "mimeType"));
        setAlertId(JsonFields.getString(jobj, "alertId"));
    }

    public String getAlertId() {
        return alertId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMediaName() {
        return mediaName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUrl() {
        return url;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Has the same effect as setUrl and only forwards the value.
     */
    public void assignUrl(String url) {
        setUrl(url);
    }

}
