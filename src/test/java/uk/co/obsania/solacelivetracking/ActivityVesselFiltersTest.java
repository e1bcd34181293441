/*
 * Checks that leaving the vessel filter screen with back sends the vessels still checked. After
 * sign-in and sync it unchecks the first row, presses back, and waits for the server's map vessel
 * filter and the local VesselIdentity rows each to hold two entries before the screen finishes.
 * The server record is copied beforehand and restored in finally.
 */
package uk.co.obsania.solacelivetracking;

import static testsupport.SettingsSupport.BEN;
import static testsupport.SettingsSupport.BEN_PASSWORD;
import static testsupport.SettingsSupport.restore;
import static testsupport.SettingsSupport.serverFilter;
import static testsupport.SettingsSupport.serverUser;
import static testsupport.SettingsSupport.signInAndSync;
import static testsupport.SettingsSupport.stored;
import static testsupport.SettingsSupport.tapFirstRow;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.model.VesselIdentity;
import testsupport.TestServer;

/** The standalone vessel filter sends the vessels left checked when the user backs out. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVesselFiltersTest
{
	@Test
	public void backingOutSendsTheCheckedVessels() throws Exception
	{
		signInAndSync(BEN, BEN_PASSWORD);
		JsonObject ben = serverUser(BEN);
		JsonObject before = ben.deepCopy();
		try
		{
			// The controller is kept, not just the activity, and screen.get() is read inside each
			// wait.
			ActivityController<ActivityVesselFilters> screen = Robolectric.buildActivity(ActivityVesselFilters.class).setup();
			tapFirstRow(screen.get().findViewById(R.id.container));
			screen.get().onBackPressed();
			// Two vessels remain after one is unchecked, both on the server and locally.
			TestServer.await(() -> serverFilter(ben, "map", "vessels").size() == 2);
			TestServer.await(() -> stored(VesselIdentity.class) == 2);
			TestServer.await(() -> screen.get().isFinishing());
		}
		finally
		{
			restore(ben, before);
		}
	}
}
