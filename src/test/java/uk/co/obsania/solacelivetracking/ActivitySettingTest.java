/*
 * Works the settings hub list as a signed-in user against the test server. Rows are found by their
 * text and tapped; each choice opens a fragment whose view topFragmentView returns, and
 * onBackPressed closes it, which is when the choice is applied or sent. One test covers local map
 * preferences and the alert window on the server, in Realm and in the list, including the failed
 * path when the host cannot be reached. Another covers sending the alert window when no settings
 * are stored, and a third covers the intelligence category filter. Every test snapshots the server
 * user JSON and restores it in finally.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.SettingsSupport.BEN;
import static testsupport.SettingsSupport.BEN_PASSWORD;
import static testsupport.SettingsSupport.find;
import static testsupport.SettingsSupport.hasText;
import static testsupport.SettingsSupport.idle;
import static testsupport.SettingsSupport.restore;
import static testsupport.SettingsSupport.rowWithText;
import static testsupport.SettingsSupport.serverFilter;
import static testsupport.SettingsSupport.serverUser;
import static testsupport.SettingsSupport.signInAndSync;
import static testsupport.SettingsSupport.stored;
import static testsupport.SettingsSupport.tapFirstRow;
import static testsupport.SettingsSupport.tapRow;
import static testsupport.SettingsSupport.topFragmentView;

import java.lang.reflect.Field;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.geofence.AppUtils;
import app.model.CategoryIdRecord;
import app.model.CountryDetailRecord;
import app.model.UserSettingsRecord;
import app.prefs.AppPreferences;
import io.realm.Realm;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.UserSettings;
import uk.co.obsania.solacelivetracking.util.messageStackView.AppMessageStackView;

/**
 * The settings hub as a signed-in user works it: map display, alert window and the intelligence
 * filter that is sent when the user backs out of it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest
{
	private static ListView settingsList(ActivitySetting activity)
	{
		// The settings list is the container's first child.
		return (ListView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
	}

	@Test
	public void mapDisplayAndAlertWindowFollowTheUsersChoice() throws Exception
	{
		String erinName = "erin.shaw@example.com";
		signInAndSync(erinName, "Basic123!");
		JsonObject erin = serverUser(erinName);
		JsonObject before = erin.deepCopy();
		try
		{
			ActivitySetting activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
			ListView settings = settingsList(activity);
			// Erin's customer has alerts but no vessels.
			assertNotNull(rowWithText(settings, "ALERTS"));
			assertNotNull(rowWithText(settings, "LOCATIONS"));
			// A customer without vessels gets no VESSELS section at all.
			assertEquals(null, rowWithText(settings, "VESSELS"));

			AppPreferences prefs = new AppPreferences(activity);
			boolean clustering = prefs.isClustering();
			tapRow(settings, "Clustering");
			// The Clustering row toggles the preference on each tap, so the test compares against
			// the inverse of the value read before.
			assertEquals(!clustering, prefs.isClustering());

			tapRow(settings, "Map type");
			tapRow(find(topFragmentView(activity), ListView.class), "Satellite");
			activity.onBackPressed();
			idle();
			// After backing out, choosing Satellite is stored as map type 1.
			assertEquals(1, prefs.getMapType());
			assertNotNull(rowWithText(settings, "Satellite"));

			// The overlay types come from countryDetails/typesWithRisks when the cell shows.
			TestServer.await(() -> stored(CountryDetailRecord.class) > 0);
			tapRow(settings, "Risk map overlay");
			View overlay = topFragmentView(activity);
			((SwitchCompat) overlay.findViewById(R.id.cellSwitch)).performClick();
			tapRow(find(overlay, ListView.class), "Security Risk");
			activity.onBackPressed();
			idle();
			assertTrue(prefs.isOverlayEnabled());
			// The overlay type is stored as the identifier of the chosen risk type, not as its
			// label.
			assertEquals("22e1aefd-ead7-4f53-af41-d3533fbadc02", prefs.getMapOverlayType());
			assertNotNull(rowWithText(settings, "Security Risk"));

			// 72 hours: chooseAlertWindow looks for the row labelled formatDuration(72 * 3600),
			// that is of 259200 seconds, and once the change is applied the hub shows "3 days
			// ago".
			chooseAlertWindow(activity, settings, 72);
			TestServer.await(() -> erin.getAsJsonObject("settings").get("alertSinceTimeHours").getAsInt() == 72);
			TestServer.await(() -> rowWithText(settings, "3 days ago") != null);
			// The list is clickable again only once the update has finished.
			assertTrue(settings.isClickable());
			try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
			{
				assertEquals(72, new UserSettings(realm.where(UserSettingsRecord.class).findFirst()).getAlertSinceTimeHours());
			}

			// With the server out of reach the change fails: the user is told, and the range stays
			String host = prefs.getDomainId();
			// Port 1 on localhost is unreachable, so the request fails; the real host is put back
			// in finally before anything else runs.
			prefs.setDomainId("localhost:1");
			try
			{
				chooseAlertWindow(activity, settings, 24);
				TestServer.await(() -> "Failed to update alert sync range".equals(ShadowToast.getTextOfLatestToast()));
			}
			finally
			{
				prefs.setDomainId(host);
			}
			// After the failure the progress text is gone, and both the list row and Realm still
			// hold 72 hours.
			idle();
			assertFalse(hasText(activity.getWindow().getDecorView(), "Updating your alert sync range..."));
			assertNotNull(rowWithText(settings, "3 days ago"));
			try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
			{
				assertEquals(72, new UserSettings(realm.where(UserSettingsRecord.class).findFirst()).getAlertSinceTimeHours());
			}
		}
		finally
		{
			restore(erin, before);
		}
	}

	@Test
	public void alertWindowIsSentWhenNoSettingsAreStored() throws Exception
	{
		String erinName = "erin.shaw@example.com";
		signInAndSync(erinName, "Basic123!");
		JsonObject erin = serverUser(erinName);
		JsonObject before = erin.deepCopy();
		try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
		{
			// Deleting every settings record makes the screen start with nothing stored.
			realm.executeTransaction(r -> r.delete(UserSettingsRecord.class));
		}
		// The screen keeps settings in a static field, so it is cleared by reflection, with null
		// as the target because the field is static; otherwise values from an earlier test would
		// be reused.
		Field cached = ActivitySetting.class.getDeclaredField("userSettings");
		cached.setAccessible(true);
		cached.set(null, null);
		try
		{
			ActivitySetting activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
			chooseAlertWindow(activity, settingsList(activity), 72);
			TestServer.await(() -> erin.getAsJsonObject("settings").get("alertSinceTimeHours").getAsInt() == 72);
			TestServer.await(() -> "Alert sync range updated".equals(ShadowToast.getTextOfLatestToast()));
		}
		finally
		{
			restore(erin, before);
		}
	}

	private static void chooseAlertWindow(ActivitySetting activity, ListView settings, int hours)
	{
		tapRow(settings, "Alerts active since");
		// formatDuration takes seconds, hence hours * 3600; its output must match the picker row's
		// text exactly.
		tapRow(find(topFragmentView(activity), ListView.class), AppUtils.formatDuration(hours * 3600));
		activity.onBackPressed();
	}

	@Test
	public void intelligenceFilterIsSentWhenTheUserBacksOutOfIt() throws Exception
	{
		signInAndSync(BEN, BEN_PASSWORD);
		JsonObject ben = serverUser(BEN);
		JsonObject before = ben.deepCopy();
		try
		{
			ActivitySetting activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
			ListView settings = settingsList(activity);
			assertNotNull(rowWithText(settings, "VESSELS"));

			// Intelligence types: the first category is switched off.
			long categories = stored(CategoryIdRecord.class);
			tapRow(settings, "Intelligence types");
			// Tapping the first category switches it off.
			tapFirstRow(topFragmentView(activity));
			activity.onBackPressed();
			// Backing out sends the filter: the server's map categories and the stored records
			// each end up one fewer than before.
			TestServer.await(() -> serverFilter(ben, "map", "categories").size() == categories - 1);
			TestServer.await(() -> stored(CategoryIdRecord.class) == categories - 1);
			assertTrue(hasText(find(activity.getWindow().getDecorView(), AppMessageStackView.class), "Intelligence filter updated"));
		}
		finally
		{
			restore(ben, before);
		}
	}
}
