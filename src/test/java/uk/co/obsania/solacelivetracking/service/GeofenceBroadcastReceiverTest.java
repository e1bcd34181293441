package uk.co.obsania.solacelivetracking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkManagerInitializer;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;

import stubserver.Store;
import testsupport.SettingsSupport;
import testsupport.Startup;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.SecurePreferencesManager;

/**
 * A device crossing a synced zone: the sync registers the user's zones with the device, a fix inside
 * one and then outside it each broadcast a geofencing event, whose GeofenceEventWorker job refreshes
 * the sign-in and posts the event to geofence/events.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceBroadcastReceiverTest
{
	private static final String BEN = "7a8b9c0d-1e2f-4a3b-9c4d-5e6f7a8b9c0d";
	private static final String LONDON_OFFICE = "d27bea0a-7138-5003-9bf8-4900a7d7d669";

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void zoneEntryAndExitOfTheDeviceAreSentToTheServer() throws Exception
	{
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The job waits for a connection, which WorkManager counts only once validated (API 26+);
		// Robolectric's network carries no VALIDATED capability, a device's online network does.
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
		shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
		// WorkManager, as the manifest's startup provider starts it on a device.
		Startup.initialize(WorkManagerInitializer.class);

		// Without geofencing in the subscription no zone is registered, so crossing one tells nobody.
		SettingsSupport.signInAndSync("erin.shaw@example.com", "Basic123!");
		SettingsSupport.moveTo(51.5155, -0.0922);
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.noneMatch(i -> i.getComponent() != null && GeofenceBroadcastReceiver.class.getName().equals(i.getComponent().getClassName())));

		SettingsSupport.signInAndSync(SettingsSupport.BEN, SettingsSupport.BEN_PASSWORD);
		Store store = TestServer.start().store;
		int before = events(store).size();
		SettingsSupport.moveTo(51.5155, -0.0922);
		TestServer.await(() -> events(store).size() == before + 1);
		SettingsSupport.moveTo(51.5255, -0.0922);
		TestServer.await(() -> events(store).size() == before + 2);
		assertEquals(true, Store.bool(events(store).get(before), "isEnter"));
		assertEquals(false, Store.bool(events(store).get(before + 1), "isEnter"));
		assertEquals("717b46b1-24d9-5e5c-a5b5-47b6b5c35207", Store.str(events(store).get(before), "geofenceId"));

		// With the sign-in run out the server refuses the event, so its job is left to be run again.
		new SecurePreferencesManager(app).setAuthCode(TestServer.EXPIRED_TOKEN);
		new SecurePreferencesManager(app).setRefreshToken(TestServer.EXPIRED_TOKEN);
		SettingsSupport.moveTo(51.5155, -0.0922);
		TestServer.await(() -> jobs().size() == 3 && jobs().stream().allMatch(j -> j.getState() != WorkInfo.State.RUNNING && j.getRunAttemptCount() > 0));
		assertEquals(1, jobs().stream().filter(j -> j.getState() == WorkInfo.State.ENQUEUED).count());
		assertEquals(before + 2, events(store).size());
	}

	private List<WorkInfo> jobs()
	{
		try
		{
			return WorkManager.getInstance(app).getWorkInfosByTag(GeofenceEventWorker.class.getName()).get();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static List<JsonObject> events(Store store)
	{
		return store.where("geofenceEvents", e -> BEN.equals(Store.str(e, "userId")) && LONDON_OFFICE.equals(Store.str(e, "locationId")));
	}
}
