/*
 * Checks the standalone country filter screen for a user signed in and synced through
 * SettingsSupport. The first test opens "All countries", taps "France" in the list pushed over it,
 * and backs out twice. It expects the server's map filter, the local TypeRecord store and the
 * returned FiltersCount each to hold seven countries. The server user is restored in finally so
 * later tests see the seeded filters. The second test only walks from a region to a sub-region to
 * a country.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SettingsSupport.BEN;
import static testsupport.SettingsSupport.BEN_PASSWORD;
import static testsupport.SettingsSupport.find;
import static testsupport.SettingsSupport.idle;
import static testsupport.SettingsSupport.restore;
import static testsupport.SettingsSupport.serverFilter;
import static testsupport.SettingsSupport.serverUser;
import static testsupport.SettingsSupport.signInAndSync;
import static testsupport.SettingsSupport.stored;
import static testsupport.SettingsSupport.tapRow;
import static testsupport.SettingsSupport.topFragmentView;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.TypeRecord;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.model.FiltersCount;

/** The standalone country filter saves the countries left checked and hands back their count. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCountryFilterTest
{
	@Test
	public void backingOutSavesTheCheckedCountries() throws Exception
	{
		signInAndSync(BEN, BEN_PASSWORD);
		JsonObject ben = serverUser(BEN);
		// A deep copy is kept because the screen changes the server's copy of the user; restoring
		// it in finally undoes that even when an assertion fails.
		JsonObject before = ben.deepCopy();
		try
		{
			ActivityCountryFilter activity = Robolectric.buildActivity(ActivityCountryFilter.class).setup().get();
			// The first ListView appears only after the screen has loaded its data, so it is
			// awaited before any row is tapped.
			TestServer.await(() -> find(activity.findViewById(R.id.mainLayout), ListView.class) != null);
			tapRow(find(activity.findViewById(R.id.mainLayout), ListView.class), "All countries");
			tapRow(find(topFragmentView(activity), ListView.class), "France");
			// Two back presses are needed because a second list was pushed over the first; idle
			// lets the first press settle before the second one leaves the screen.
			activity.onBackPressed();
			idle();
			activity.onBackPressed();
			// The server filter is awaited before isFinishing, because the save reaches the server
			// asynchronously.
			TestServer.await(() -> serverFilter(ben, "map", "countries").size() == 7);
			TestServer.await(activity::isFinishing);
			assertEquals(7, stored(TypeRecord.class));
			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
			// The count comes back as a parcelable FiltersCount under the "countryFilters" extra,
			// and its userItemsCount must match the seven saved countries.
			FiltersCount count = shadowOf(activity).getResultIntent().getParcelableExtra("countryFilters");
			assertEquals(7, count.userItemsCount);
		}
		finally
		{
			restore(ben, before);
		}
	}

	@Test
	public void aRegionListsItsCountries() throws Exception
	{
		signInAndSync(BEN, BEN_PASSWORD);
		ActivityCountryFilter activity = Robolectric.buildActivity(ActivityCountryFilter.class).setup().get();
		TestServer.await(() -> find(activity.findViewById(R.id.mainLayout), ListView.class) != null);
		tapRow(find(activity.findViewById(R.id.mainLayout), ListView.class), "Europe");
		tapRow(find(topFragmentView(activity), ListView.class), "Western Europe");
		tapRow(find(topFragmentView(activity), ListView.class), "France");
	}
}
