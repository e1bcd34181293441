package app.sync;

import android.content.Context;
import android.util.Log;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.GeofenceZone;

import com.jalverex.android.task.JsonApiTask;

public class GeofenceLocationsSyncTask extends JsonApiTask
{
	private ArrayList<GeofenceZone> locations = new ArrayList<>();

	public GeofenceLocationsSyncTask(Context context)
	{
		super(context, "sync/geofences/locations");
	}


	/**
	 * Only the object form of the response is handled.
	 */
	@Override
	protected void readJson(JSONArray json)
	{

	}

	private static void storeLocations(JSONArray json, Realm realm)
	{
		// Replace all stored geofence zones
        try
        {
            // Replaces rather than merges, so zones absent from the response are removed.
            realm.where(GeofenceZone.class).findAll().deleteAllFromRealm();
            for (int i = 0; i < json.length(); i++)
                realm.copyToRealmOrUpdate(new GeofenceZone(json.getJSONObject(i)));
        }
        catch (JSONException e)
        {
            // Caught inside the transaction, so the deletion and any zones already stored still
            // commit.
            e.printStackTrace();
        }
    }
	
	@Override
	protected void readJson(JSONObject json)
	{
        try (Realm realm = Realm.getDefaultInstance())
        {
            // A missing or null "data" member leaves stored zones untouched, while an empty array
            // clears them.
            if (!json.isNull("data")) {
                JSONArray jArr = json.getJSONArray("data");
                realm.executeTransaction(realm1 -> {
                    storeLocations(jArr, realm1);
                });
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Log.d(this.getClass().toString(), "ended");
	}
}
