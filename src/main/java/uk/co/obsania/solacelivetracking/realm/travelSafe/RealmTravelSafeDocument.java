/*
 * Stores a named document keyed by its name. It is built either from JSON, which fills both URLs,
 * or from a name and a single URL, which leaves the download URL unset.
 */
package uk.co.obsania.solacelivetracking.realm.travelSafe;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class RealmTravelSafeDocument extends RealmObject {
    @PrimaryKey
    private String name;
    private String documentUrl;
    private String downloadUrl;

    public RealmTravelSafeDocument() { }

    public RealmTravelSafeDocument(JSONObject json) {
        name = JsonUtil.optString(json,"name");
        documentUrl = JsonUtil.optString(json,"document_url");
        downloadUrl = JsonUtil.optString(json,"download_url");
    }

    /**
     * The given url becomes documentUrl and downloadUrl stays null; the airline parser builds its
     * source documents this way.
     */
    public RealmTravelSafeDocument(String name, String url) {
        this.name = name;
        this.documentUrl = url;
    }

    public String getName() {
        return name;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
