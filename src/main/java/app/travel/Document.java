package app.travel;

import io.realm.RealmObject;

import util.JsonFields;

import org.json.JSONObject;

/**
 * Identifies a file on the Internet.
 */
public class Document extends RealmObject {

    /** Labels the document. */
    private String name;

    /** Identifies the remote document. */
    private String documentUrl;

    /** Identifies a resource which can be downloaded. */
    private String downloadUrl;

    public Document() {
    }

    /**
     * Leaves downloadUrl null. AirlineSafety builds its information source through this
     * constructor.
     */
    public Document(final String name, final String documentUrl) {
        setName(name);
        setDocumentUrl(documentUrl);
    }

    /**
     * Reads the document_url and download_url keys, which Restriction's documents arrive with. The
     * two-argument constructor has no download URL.
     */
    public Document(JSONObject json) {
        setName(JsonFields.getString(json, "name"));
        setDocumentUrl(JsonFields.getString(json, "document_url"));
        setDownloadUrl(JsonFields.getString(json, "download_url"));
    }

    public String getDocumentUrl() {
        return realmGet$documentUrl();
    }

    public String getDownloadUrl() {
        return realmGet$downloadUrl();
    }

    public String getName() {
        return realmGet$name();
    }

    /** Postconditions: <code>documentUrl</code> identifies the remote document. */
    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }

    /** Postconditions: <code>downloadUrl</code> identifies a resource which can be downloaded. */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /** Postconditions: <code>name</code> labels the document. */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * {@link #documentUrl documentUrl}.
     */
    public String realmGet$documentUrl() {
        return documentUrl;
    }

    /**
     * {@link #downloadUrl downloadUrl}.
     */
    public String realmGet$downloadUrl() {
        return downloadUrl;
    }

    /**
     * Returns the label of the document.
     */
    public String realmGet$name() {
        return name;
    }

}
