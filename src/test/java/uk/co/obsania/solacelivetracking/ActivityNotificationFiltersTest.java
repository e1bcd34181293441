/*
 * Robolectric test of the notification filter screen for Ben. Tapping the first row and saving
 * should leave 8 notification categories on the stub user, while the map categories stay at 9. The
 * result intent should carry a FiltersCount of 9 available and 8 chosen. The server's user object
 * is deep-copied first and restored in finally.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SettingsSupport.BEN;
import static testsupport.SettingsSupport.BEN_PASSWORD;
import static testsupport.SettingsSupport.restore;
import static testsupport.SettingsSupport.serverFilter;
import static testsupport.SettingsSupport.serverUser;
import static testsupport.SettingsSupport.signInAndSync;
import static testsupport.SettingsSupport.tapFirstRow;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.model.FiltersCount;

/** Intelligence filters for notifications, saved with the save button and counted for the caller. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNotificationFiltersTest
{
	@Test
	public void savedCategoriesApplyToNotifications() throws Exception
	{
		signInAndSync(BEN, BEN_PASSWORD);
		JsonObject ben = serverUser(BEN);
		JsonObject before = ben.deepCopy();
		try
		{
			ActivityNotificationFilters activity = Robolectric.buildActivity(ActivityNotificationFilters.class).setup().get();
			// Taps the first category row shown in the fragment container.
			tapFirstRow(activity.findViewById(R.id.fragmentContainer));
			shadowOf(activity).clickMenuItem(R.id.saveButton);
			// Saving is asynchronous, so the server-side filter is waited for.
			TestServer.await(() -> serverFilter(ben, "notification", "categories").size() == 8);
			// Map filters are kept separately and still hold nine categories.
			assertEquals(9, serverFilter(ben, "map", "categories").size());
			// The result intent is set after the save completes, so it is waited for.
			TestServer.await(() -> shadowOf(activity).getResultIntent() != null);
			FiltersCount count = shadowOf(activity).getResultIntent().getParcelableExtra("categoryFilters");
			// itemsCount is the number of categories offered and userItemsCount the number chosen.
			assertEquals(9, count.itemsCount);
			assertEquals(8, count.userItemsCount);
		}
		finally
		{
			restore(ben, before);
		}
	}
}
