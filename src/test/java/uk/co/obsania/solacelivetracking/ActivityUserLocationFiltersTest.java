/*
 * Checks that leaving the location-type filter screen with back stores the remaining types locally
 * and on the server. After sync it counts the stored CodeRecord rows, unchecks the first row and
 * presses back, then waits for the local count to fall by one, for the server filter to match what
 * the server keeps and for the screen to finish. The user's server record is copied first and
 * restored in finally, so later tests see it unchanged.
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

import app.model.CodeRecord;
import testsupport.TestServer;

/** The standalone location-type filter sends the types left checked when the user backs out. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUserLocationFiltersTest
{
	@Test
	public void backingOutSendsTheCheckedTypes() throws Exception
	{
		signInAndSync(BEN, BEN_PASSWORD);
		JsonObject ben = serverUser(BEN);
		// A deep copy is needed because ben is the live server record that the back press changes
		// in place.
		JsonObject before = ben.deepCopy();
		try
		{
			long types = stored(CodeRecord.class);
			ActivityUserLocationFilters activity = Robolectric.buildActivity(ActivityUserLocationFilters.class).setup().get();
			tapFirstRow(activity.findViewById(R.id.container));
			activity.onBackPressed();
			// The tapped row turns one type off, so five stored types would become four.
			TestServer.await(() -> stored(CodeRecord.class) == types - 1);
			// The server may keep a different list from the one sent, so the comparison uses
			// locationTypesTheServerKeeps() rather than the local rows.
			TestServer.await(() -> serverFilter(ben, "map", "locationTypes").equals(testsupport.SettingsSupport.locationTypesTheServerKeeps()));
			TestServer.await(activity::isFinishing);
		}
		finally
		{
			restore(ben, before);
		}
	}
}
