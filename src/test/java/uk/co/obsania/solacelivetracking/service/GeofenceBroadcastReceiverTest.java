package uk.co.obsania.solacelivetracking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.sync.GeofenceLocationsSyncTask;
import stubserver.Store;
import testsupport.TestServer;

/**
 * A device crossing a synced zone: the broadcast queues a GeofenceEventWorker job, which refreshes
 * the sign-in and posts the event to geofence/events.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceBroadcastReceiverTest
{
	private static final String BEN = "7a8b9c0d-1e2f-4a3b-9c4d-5e6f7a8b9c0d";
	private static final String LONDON_OFFICE = "d27bea0a-7138-5003-9bf8-4900a7d7d669";

	@Test
	public void aZoneEntryIsQueuedAndSentToTheServer() throws Exception
	{
		TestServer.signIn("ben.okafor@example.com", "Secur3Pass");
		Context app = RuntimeEnvironment.getApplication();
		// The job waits for a connection, which WorkManager counts only once validated (API 26+);
		// Robolectric's network carries no VALIDATED capability, a device's online network does.
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
		shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
		// On a device androidx.startup's provider (declared in the manifest) starts WorkManager when
		// the app starts; Robolectric starts no providers itself. androidx.startup keeps one AppInitializer
		// for the JVM, bound to the application of the test that first asked for it: this test's app starts afresh.
		Field initializer = AppInitializer.class.getDeclaredField("sInstance");
		initializer.setAccessible(true);
		initializer.set(null, null);
		Robolectric.setupContentProvider(InitializationProvider.class, "uk.co.obsania.solacelivetracking.androidx-startup");
		assertNull(new GeofenceLocationsSyncTask(app).call());
		Store store = TestServer.start().store;
		int before = events(store).size();

		// The transition as the location stand-in delivers it: enter (1) for one zone's request id.
		Intent crossing = new Intent(app, GeofenceBroadcastReceiver.class)
				.putExtra("com.google.android.location.intent.extra.transition", 1)
				.putStringArrayListExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<>(Arrays.asList(LONDON_OFFICE)));
		app.sendBroadcast(crossing);

		TestServer.await(() -> events(store).size() == before + 1);
		JsonObject event = events(store).get(before);
		assertEquals(true, Store.bool(event, "isEnter"));
		assertEquals("717b46b1-24d9-5e5c-a5b5-47b6b5c35207", Store.str(event, "geofenceId"));
	}

	private static List<JsonObject> events(Store store)
	{
		return store.where("geofenceEvents", e -> BEN.equals(Store.str(e, "userId")) && LONDON_OFFICE.equals(Store.str(e, "locationId")));
	}
}
