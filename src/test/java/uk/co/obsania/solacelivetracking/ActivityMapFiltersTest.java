/*
 * Robolectric test of the combined map filter screen for Ben. It checks that there are three
 * bottom tabs and taps the first row on the alerts page and on the vessel page. It then saves from
 * the menu and waits until the stub user's map filters hold 8 categories and 2 vessels. The
 * server's user object is changed in place, so it is deep-copied first and restored in finally.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SettingsSupport.BEN;
import static testsupport.SettingsSupport.BEN_PASSWORD;
import static testsupport.SettingsSupport.idle;
import static testsupport.SettingsSupport.restore;
import static testsupport.SettingsSupport.serverFilter;
import static testsupport.SettingsSupport.serverUser;
import static testsupport.SettingsSupport.signInAndSync;
import static testsupport.SettingsSupport.tapFirstRow;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.selection.AlertsFragment;
import app.selection.VesselSelectFragment;
import testsupport.TestServer;

/** The combined map filters: one tab per subscribed filter, all saved with the save button. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMapFiltersTest
{
	/**
	 * Returns the first fragment of the given type among the activity's fragments; the test fails
	 * if none is added.
	 */
	private static Fragment page(ActivityMapFilters activity, Class<? extends Fragment> type)
	{
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(fragment))
				return fragment;
		throw new AssertionError("No page " + type.getSimpleName());
	}

	@Test
	public void alertAndVesselChoicesAreSavedTogether() throws Exception
	{
		signInAndSync(BEN, BEN_PASSWORD);
		JsonObject ben = serverUser(BEN);
		JsonObject before = ben.deepCopy();
		try
		{
			ActivityMapFilters activity = Robolectric.buildActivity(ActivityMapFilters.class).setup().get();
			// Three bottom tabs are shown for Ben's subscribed filters.
			assertEquals(3, ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).getMenu().size());

			tapFirstRow(page(activity, AlertsFragment.class).getView());
			((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
			idle();
			tapFirstRow(page(activity, VesselSelectFragment.class).getView());

			// One save sends the choices from both pages.
			shadowOf(activity).clickMenuItem(R.id.saveButton);
			// Saving is asynchronous, so each server-side filter is waited for rather than checked
			// at once.
			TestServer.await(() -> serverFilter(ben, "map", "categories").size() == 8);
			TestServer.await(() -> serverFilter(ben, "map", "vessels").size() == 2);
		}
		finally
		{
			// Puts back Ben's user as it was before the test, even if an assertion failed.
			restore(ben, before);
		}
	}
}
