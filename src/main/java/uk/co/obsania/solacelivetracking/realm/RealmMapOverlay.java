/*
 * Stores a map overlay as a Realm record with an id, a name and a link, filled either empty or
 * from a JSON object through JsonUtil.optString. Getters and setters pass through
 * realmGet$/realmSet$ accessors, which a Realm proxy subclass can override to read and write the
 * stored row.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmMapOverlay extends RealmObject
{
    /**
     * Primary key, so two overlays with the same overlayId cannot both be stored.
     */
    @PrimaryKey
    private String overlayId;
    private String overlayName;
    private String overlayLink;

    public RealmMapOverlay()
    {
        if ( this instanceof RealmObjectProxy ) {
            ( (RealmObjectProxy) this ).realm$injectObjectContext();
        }
    }

    public RealmMapOverlay( JSONObject json ) throws JSONException
    {
        // Injects the Realm object context when this instance is a generated proxy, before the
        // setters touch any field.
        if ( this instanceof RealmObjectProxy ) {
            ( (RealmObjectProxy) this ).realm$injectObjectContext();
        }
        // Each value comes from JsonUtil.optString under the key that matches the field name.
        setOverlayId( JsonUtil.optString( json, "overlayId" ) );
        setOverlayName( JsonUtil.optString( json, "overlayName" ) );
        setOverlayLink( JsonUtil.optString( json, "overlayLink" ) );
    }

    public String getOverlayId()
    {
        return realmGet$overlayId();
    }

    public void setOverlayId( String overlayId )
    {
        realmSet$overlayId( overlayId );
    }

    public String getOverlayName()
    {
        return realmGet$overlayName();
    }

    public void setOverlayName( String overlayName )
    {
        realmSet$overlayName( overlayName );
    }

    public String getOverlayLink()
    {
        return realmGet$overlayLink();
    }

    public void setOverlayLink( String overlayLink )
    {
        realmSet$overlayLink( overlayLink );
    }

    // Realm proxy accessors

    public String realmGet$overlayId()
    {
        return overlayId;
    }

    public String realmGet$overlayLink()
    {
        return overlayLink;
    }

    public String realmGet$overlayName()
    {
        return overlayName;
    }

    public void realmSet$overlayId( String overlayId )
    {
        this.overlayId = overlayId;
    }

    public void realmSet$overlayLink( String overlayLink )
    {
        this.overlayLink = overlayLink;
    }

    public void realmSet$overlayName( String overlayName )
    {
        this.overlayName = overlayName;
    }
}
