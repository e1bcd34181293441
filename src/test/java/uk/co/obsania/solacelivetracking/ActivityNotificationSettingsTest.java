/*
 * Robolectric tests of notification settings for Ben, run on a tall screen so every RecyclerView
 * row is laid out and can be found by its text. The first test switches e-mail notifications off
 * and sets the radius to 25 through a dialog. It then picks All countries and France, backs out
 * twice and waits for the countries filter to hold 7 ids, one of them excluded. After each step it
 * waits for the change to reach the stub user. The second test enters an empty radius and checks
 * that an error message appears and the server settings are left as they were. The first test
 * restores the user in finally.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.SettingsSupport.BEN;
import static testsupport.SettingsSupport.BEN_PASSWORD;
import static testsupport.SettingsSupport.find;
import static testsupport.SettingsSupport.hasText;
import static testsupport.SettingsSupport.idle;
import static testsupport.SettingsSupport.restore;
import static testsupport.SettingsSupport.serverFilter;
import static testsupport.SettingsSupport.serverUser;
import static testsupport.SettingsSupport.signInAndSync;
import static testsupport.SettingsSupport.topFragmentView;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestServer;

/**
 * Notification settings: the push and e-mail switches, the radius and the notification countries,
 * each saved on the server as the user changes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityNotificationSettingsTest
{
	/**
	 * Looks only at the children currently laid out, so rows off screen are not found; hence the
	 * h2000dp qualifier on the tests.
	 */
	private static boolean showing(RecyclerView list, String text)
	{
		for (int i = 0; i < list.getChildCount(); i++)
			if (hasText(list.getChildAt(i), text))
				return true;
		return false;
	}

	/**
	 * Waits until a row with the text is laid out, clicks the first such row and idles so the
	 * click's work runs.
	 */
	private static void tapRow(RecyclerView list, String text)
	{
		TestServer.await(() -> showing(list, text));
		for (int i = 0; i < list.getChildCount(); i++)
			if (hasText(list.getChildAt(i), text))
			{
				list.getChildAt(i).performClick();
				idle();
				return;
			}
	}

	/** A tall screen, so that every row is laid out. */
	@Test
	@Config(qualifiers = "h2000dp")
	public void switchesRadiusAndCountriesAreSaved() throws Exception
	{
		signInAndSync(BEN, BEN_PASSWORD);
		JsonObject ben = serverUser(BEN);
		JsonObject before = ben.deepCopy();
		try
		{
			ActivityNotificationSettings activity = Robolectric.buildActivity(ActivityNotificationSettings.class).setup().get();
			RecyclerView rows = activity.findViewById(R.id.recyclerView);

			// Push and e-mail are both on; switching e-mail off leaves push only.
			tapRow(rows, "Email notifications");
			// Waits on the server's user settings rather than the screen, so the switch change has
			// been saved.
			TestServer.await(() -> "16CE85F7-4A9D-4AEE-AFCC-F9FE04AE05D1".equals(
					ben.getAsJsonObject("settings").get("userNotificationTypeId").getAsString()));

			tapRow(rows, "Notification radius");
			// The radius row opens a dialog with a text field, which is the latest dialog shown.
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.editText)).setText("25");
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestServer.await(() -> ben.getAsJsonObject("settings").get("notificationRadius").getAsInt() == 25);
			// The row then shows the new radius with its km unit.
			TestServer.await(() -> showing(rows, "25km"));

			tapRow(rows, "Countries");
			TestServer.await(() -> find(topFragmentView(activity), ListView.class) != null);
			// Fully qualified to call SettingsSupport's tapRow for a ListView, since the private
			// tapRow here takes a RecyclerView.
			testsupport.SettingsSupport.tapRow(find(topFragmentView(activity), ListView.class), "All countries");
			testsupport.SettingsSupport.tapRow(find(topFragmentView(activity), ListView.class), "France");
			// Two back presses with an idle between them; the countries filter is waited for only
			// after the second.
			activity.onBackPressed();
			idle();
			activity.onBackPressed();
			TestServer.await(() -> serverFilter(ben, "notification", "countries").size() == 7);
			assertFalse(serverFilter(ben, "notification", "countries").contains("e98329a9-3ad3-4706-8346-670f4c05c490"));
		}
		finally
		{
			restore(ben, before);
		}
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void anEmptyRadiusIsRefused() throws Exception
	{
		signInAndSync(BEN, BEN_PASSWORD);
		JsonObject ben = serverUser(BEN);
		// The settings are captured as a string, so the later comparison catches a change to any
		// field.
		String settings = String.valueOf(ben.get("settings"));
		ActivityNotificationSettings activity = Robolectric.buildActivity(ActivityNotificationSettings.class).setup().get();
		tapRow(activity.findViewById(R.id.recyclerView), "Notification radius");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText("");
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// An empty radius shows an error message and nothing is saved.
		assertTrue(hasText(activity.findViewById(R.id.messageStackView), "Please enter a number"));
		assertEquals(settings, String.valueOf(ben.get("settings")));
	}
}
