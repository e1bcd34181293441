/*
 * Picks a country in the notification country screen and saves it, then checks that only the
 * server's notification country filter changes while the map filter keeps its count. The
 * activity's result intent carries a FiltersCount whose user item count matches the saved
 * selection. The server user JSON is snapshotted first and restored in finally.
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
import static testsupport.SettingsSupport.tapRow;
import static testsupport.SettingsSupport.topFragmentView;

import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.model.FiltersCount;

/** Countries for notifications: saved under the notification filters, not the map's. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySubscribeToCountriesTest
{
	@Test
	public void savedCountriesApplyToNotifications() throws Exception
	{
		signInAndSync(BEN, BEN_PASSWORD);
		JsonObject ben = serverUser(BEN);
		JsonObject before = ben.deepCopy();
		try
		{
			ActivitySubscribeToCountries activity = Robolectric.buildActivity(ActivitySubscribeToCountries.class).setup().get();
			// The list is added to mainLayout asynchronously, so the taps wait for it.
			TestServer.await(() -> find(activity.findViewById(R.id.mainLayout), ListView.class) != null);
			tapRow(find(activity.findViewById(R.id.mainLayout), ListView.class), "All countries");
			// Tapping France in the picker changes the selection; the checks below expect seven
			// notification countries afterwards while the map list keeps eight.
			tapRow(find(topFragmentView(activity), ListView.class), "France");
			activity.onBackPressed();
			idle();
			// Saving happens through the menu item, not on backing out of the picker.
			shadowOf(activity).clickMenuItem(R.id.saveButton);
			TestServer.await(() -> serverFilter(ben, "notification", "countries").size() == 7);
			assertEquals(8, serverFilter(ben, "map", "countries").size());
			// The result intent is set only after the save completes.
			TestServer.await(() -> shadowOf(activity).getResultIntent() != null);
			FiltersCount count = shadowOf(activity).getResultIntent().getParcelableExtra("countryFilters");
			assertEquals(7, count.userItemsCount);
		}
		finally
		{
			restore(ben, before);
		}
	}
}
