package app.sync;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.geofence.data.RealmGeofenceRepository;
import app.model.GeofenceZone;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.jalverex.android.task.JsonApiTask;

import uk.co.obsania.solacelivetracking.service.GeofenceBroadcastReceiver;

public class GeofenceLocationsSyncTask extends JsonApiTask
{
	private ArrayList<GeofenceZone> locations = new ArrayList<>();
	private final Context context;

	public GeofenceLocationsSyncTask(Context context)
	{
		super(context, "sync/geofences/locations");
		this.context = context;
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
            // Rethrown inside the transaction, so the deletion and any zones already stored are
            // rolled back.
            throw new RuntimeException(e);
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
                registerLocations();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Log.d(this.getClass().toString(), "ended");
	}

	/**
	 * Registers the stored zones with the device in place of the ones registered before, so that
	 * crossing one reaches GeofenceBroadcastReceiver. Called while the sync's realm is open, so the
	 * zones read for setup stay readable.
	 */
	private void registerLocations()
	{
		ArrayList<Geofence> geofences = new ArrayList<>();
		for (GeofenceZone zone : new RealmGeofenceRepository().getActiveGeofenceLocations())
			geofences.add(new Geofence.Builder()
					.setRequestId(zone.getId())
					.setCircularRegion(zone.getLatitude(), zone.getLongitude(), zone.getRadius())
					.setExpirationDuration(Geofence.NEVER_EXPIRE)
					.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
					.build());
		// Play services fills the event into the intent, so it has to stay mutable.
		PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(context, GeofenceBroadcastReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		GeofencingClient client = LocationServices.getGeofencingClient(context);
		client.removeGeofences(intent);
		// A request needs at least one geofence.
		if (!geofences.isEmpty())
			client.addGeofences(new GeofencingRequest.Builder().addGeofences(geofences).build(), intent);
	}
}
