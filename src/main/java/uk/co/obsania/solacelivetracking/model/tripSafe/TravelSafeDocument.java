/*
 * Copies a Document's name, viewing URL and download URL into a plain holder used by requirements
 * and airlines.
 */
package uk.co.obsania.solacelivetracking.model.tripSafe;

import app.travel.Document;

public class TravelSafeDocument {
    private String documentUrl, downloadUrl, name;

    public TravelSafeDocument(Document document){
        name = document.getName();
        documentUrl = document.getDocumentUrl();
        downloadUrl = document.getDownloadUrl();
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getName() {
        return name;
    }
}
