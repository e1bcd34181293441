/*
 * Checks two ways of changing the itinerary sync window, its own settings screen and the itinerary
 * section of the settings hub, and that each change reaches the server user's settings. The first
 * test also checks that the values are stored in Realm and that a later itinerary sync brings in
 * more trips. Each test signs in and syncs first, and removes the settings object from the server
 * user at the end so later tests do not see it.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.UserSettingsRecord;
import stubserver.Store;
import testsupport.TestServer;
import testsupport.TravelSupport;
import uk.co.obsania.solacelivetracking.db.SolaceDB;

@RunWith(RobolectricTestRunner.class)
public class ActivityItinerarySettingsTest
{
	@Test
	public void aWiderSyncWindowIsSavedAndBringsInLaterTrips() throws Exception
	{
		testsupport.SettingsSupport.signInAndSync("anna.field@example.com", "Passw0rd!");
		JsonObject anna = testsupport.SettingsSupport.serverUser("anna.field@example.com");
		try
		{
			// Two trips fall inside the default window.
			assertEquals(2, TravelSupport.syncItinerary().size());

			ActivityItinerarySettings activity = Robolectric.buildActivity(ActivityItinerarySettings.class).setup().get();
			TextView past = activity.findViewById(R.id.pastTextView);
			// The screen opens showing 7 past days.
			assertEquals("7", past.getText().toString());

			// Every future trip, and as many past days as allowed (21).
			activity.findViewById(R.id.futureSwitchFrameLayout).performClick();
			activity.findViewById(R.id.pastFrameLayout).performClick();
			TestServer.await(() -> true);
			Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MessageDialog")).getDialog();
			((EditText) dialog.findViewById(R.id.editText)).setText("30");
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestServer.await(() -> true);
			assertEquals("21", past.getText().toString());

			// Saving sends the settings; the wait covers both the screen's RESULT_OK and the
			// server's flag.
			activity.findViewById(R.id.button).performClick();
			JsonObject settings = anna.getAsJsonObject("settings");
			TestServer.await(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK && Store.bool(settings, "showAllFutureItinerary"));
			assertEquals(21, (int) Store.num(settings, "nDaysPast"));
			try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
			{
				// Realm must hold a settings row here, or the reads below throw.
				UserSettingsRecord stored = realm.where(UserSettingsRecord.class).findFirst();
				assertTrue(stored.isShowAllFutureItinerary());
				assertEquals(21, stored.getNDaysPastItinerary());
			}

			// The trip 60 days ahead is now synced too.
			assertEquals(3, TravelSupport.syncItinerary().size());
		}
		finally
		{
			// Runs even when an assertion fails, so later tests do not start with these settings
			// on the server.
			anna.remove("settings");
		}
	}

	@Test
	public void theSettingsHubsItinerarySectionSendsEachChange() throws Exception
	{
		testsupport.SettingsSupport.signInAndSync("anna.field@example.com", "Passw0rd!");
		JsonObject anna = testsupport.SettingsSupport.serverUser("anna.field@example.com");
		try
		{
			ActivitySetting activity = Robolectric.buildActivity(ActivitySetting.class).setup().get();
			// The settings list is the first child of the container.
			ListView settings = (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
			assertNotNull(testsupport.SettingsSupport.rowWithText(settings, "Number of days in future"));

			// Showing every future trip takes the number of future days away.
			testsupport.SettingsSupport.tapRow(settings, "Show all future");
			assertNull(testsupport.SettingsSupport.rowWithText(settings, "Number of days in future"));
			JsonObject serverSettings = anna.getAsJsonObject("settings");
			TestServer.await(() -> Store.bool(serverSettings, "showAllFutureItinerary"));

			testsupport.SettingsSupport.tapRow(settings, "Number of days in past");
			// The hub's dialog has the tag AlertDialogFragment, while the itinerary screen uses
			// MessageDialog.
			Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment")).getDialog();
			((EditText) dialog.findViewById(R.id.editText)).setText("30");
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The same entry of 30 is capped to 21 here as well.
			TestServer.await(() -> Store.num(serverSettings, "nDaysPast") == 21);
			// The row text changes to show the capped value.
			TestServer.await(() -> testsupport.SettingsSupport.rowWithText(settings, "21 days") != null);
		}
		finally
		{
			anna.remove("settings");
		}
	}
}
