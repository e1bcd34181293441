/*
 * Stores a media item as a Realm record keyed by mediaId, with a name, MIME type, alert id and
 * premise id. The JSON constructor fills the first four from matching keys; premiseId is left for
 * its setter. getPrimaryKey and getPrimaryKeyName expose the key value and its field name. Getters
 * and setters run through realmGet$/realmSet$ accessors that a Realm proxy subclass can override.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmMedia extends RealmObject
{
    /**
     * Primary key; getPrimaryKeyName returns this field's name as a string literal, so renaming
     * the field means changing that literal too.
     */
    @PrimaryKey
    private String mediaId;
    private String mediaName;
    private String mimeType;
    private String alertId;
    private String premiseId;

    public RealmMedia()
    {
        if ( this instanceof RealmObjectProxy ) {
            ( (RealmObjectProxy) this ).realm$injectObjectContext();
        }
    }

    public RealmMedia( JSONObject json ) throws JSONException
    {
        // A generated proxy gets its Realm object context injected here before any setter runs.
        if ( this instanceof RealmObjectProxy ) {
            ( (RealmObjectProxy) this ).realm$injectObjectContext();
        }
        setMediaId( JsonUtil.optString( json, "mediaId" ) );
        setMediaName( JsonUtil.optString( json, "mediaName" ) );
        setMimeType( JsonUtil.optString( json, "mimeType" ) );
        // No "premiseId" key is read, so premiseId stays null on an instance built from JSON.
        setAlertId( JsonUtil.optString( json, "alertId" ) );
    }

    /**
     * Returns the same value as getMediaId, typed as Object.
     */
    public Object getPrimaryKey()
    {
        return realmGet$mediaId();
    }

    public String getMediaId()
    {
        return realmGet$mediaId();
    }

    public void setMediaId( String mediaId )
    {
        realmSet$mediaId( mediaId );
    }

    public String getMediaName()
    {
        return realmGet$mediaName();
    }

    public void setMediaName( String mediaName )
    {
        realmSet$mediaName( mediaName );
    }

    public String getMimeType()
    {
        return realmGet$mimeType();
    }

    public void setMimeType( String mimeType )
    {
        realmSet$mimeType( mimeType );
    }

    public String getAlertId()
    {
        return realmGet$alertId();
    }

    public void setAlertId( String alertId )
    {
        realmSet$alertId( alertId );
    }

    public String getPremiseId()
    {
        return realmGet$premiseId();
    }

    public void setPremiseId( String premiseId )
    {
        realmSet$premiseId( premiseId );
    }

    public String getPrimaryKeyName()
    {
        return "mediaId";
    }

    // Realm proxy accessors

    public String realmGet$alertId()
    {
        return alertId;
    }

    public String realmGet$mediaId()
    {
        return mediaId;
    }

    public String realmGet$mediaName()
    {
        return mediaName;
    }

    public String realmGet$mimeType()
    {
        return mimeType;
    }

    public String realmGet$premiseId()
    {
        return premiseId;
    }

    public void realmSet$alertId( String alertId )
    {
        this.alertId = alertId;
    }

    public void realmSet$mediaId( String mediaId )
    {
        this.mediaId = mediaId;
    }

    public void realmSet$mediaName( String mediaName )
    {
        this.mediaName = mediaName;
    }

    public void realmSet$mimeType( String mimeType )
    {
        this.mimeType = mimeType;
    }

    public void realmSet$premiseId( String premiseId )
    {
        this.premiseId = premiseId;
    }
}
