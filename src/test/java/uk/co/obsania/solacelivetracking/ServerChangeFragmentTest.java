/*
 * Drives the About screen's hidden server-switching screen against the test server. A tap count on
 * the version icon opens it, and a passcode unlocks a bottom sheet of domains. The chosen domain
 * updates preferences, ServerConfig and the name on screen. The same screen then leads to a
 * device-token page and a logs list. It is one test because each step builds on state left by the
 * one before: the chosen host, the stored token and the signed-in sessions.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.DocsSupport.openAbout;
import static testsupport.DocsSupport.page;
import static testsupport.DocsSupport.tap;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.geofence.DeviceTokenStore;
import app.model.LoginSession2;
import app.model.LoginSessionSettings;
import app.prefs.AppPreferences;
import io.realm.Realm;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ServerChangeFragmentTest
{
	/**
	 * Fills the passcode field, then clicks submit; the check runs asynchronously, so callers wait
	 * on its visible effect.
	 */
	private static void submit(View screen, String code)
	{
		((EditText) screen.findViewById(R.id.codeEditText)).setText(code);
		screen.findViewById(R.id.submitButton).performClick();
	}

	@Test
	public void elevenTapsOnTheVersionIconSwitchTheServerAndShowTokensAndLogs() throws Exception
	{
		ActivityAbout about = openAbout("App Version");
		View icon = about.findViewById(R.id.imageView);
		// Ten taps fall short, so the tag lookup is still null after the looper settles; the
		// eleventh tap below is the one that opens the screen.
		for (int i = 0; i < 10; i++)
			icon.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(about.getSupportFragmentManager().findFragmentByTag(ServerChangeFragment.class.getName()));
		icon.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View screen = page(about, ServerChangeFragment.class.getName());

		// The right passcode offers the domains; staging with a key becomes the app's host.
		((EditText) screen.findViewById(R.id.jiraEditText)).setText("ABC-12");
		// The await on a dialog appearing covers the round trip that checks the passcode.
		submit(screen, "246810");
		TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_layout), "Staging");
		// The staging host is built from the key entered above: with key ABC-12 it becomes
		// stage-ABC-12 under the base domain, and baseUrl adds the https scheme.
		assertEquals("stage-ABC-12.tracker.example", new AppPreferences(about).getDomainId());
		assertEquals("https://stage-ABC-12.tracker.example", ServerConfig.baseUrl);
		assertEquals("stage-ABC-12.tracker.example", ((TextView) screen.findViewById(R.id.serverNameTextView)).getText().toString());

		// A wrong passcode shows the error and puts the app back on the production host, which then
		// takes the right one.
		TestServer.start();
		submit(screen, "111111");
		TestServer.await(() -> screen.findViewById(R.id.errorTextView).getVisibility() == View.VISIBLE);
		assertEquals("tracker.example", ServerConfig.host);
		// Kept so the next dialog can be told apart from this one; the await below only passes
		// once a different dialog is the latest.
		Dialog staging = ShadowDialog.getLatestDialog();
		submit(screen, "246810");
		TestServer.await(() -> ShadowDialog.getLatestDialog() != staging);
		// Cancel dismisses the sheet without choosing a domain.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_layout), "Cancel");
		TestServer.start();

		// Device tokens: this device's token, as the server holds it for the user.
		DeviceTokenStore.saveDeviceToken(about, "device-token-1");
		// Saving keeps the token on the device, and syncing sends it for the current session's
		// user; the await polls the server store until it holds the token.
		DeviceTokenStore.syncDeviceToken(about, LoginSessionSettings.getSessionUuid(), "device-token-1");
		TestServer.await(() -> TestServer.start().store.find("deviceTokens", "token", "device-token-1") != null);
		screen.findViewById(R.id.deviceTokenTextView).performClick();
		// Awaited rather than idled, since the page may only appear after the server answers.
		TestServer.await(() -> about.getSupportFragmentManager().findFragmentByTag("uk.co.obsania.solacelivetracking.DeviceTokenFragment") != null);
		View tokens = page(about, "uk.co.obsania.solacelivetracking.DeviceTokenFragment");
		assertEquals("device-token-1", ((TextView) tokens.findViewById(R.id.currentTokenTextView)).getText().toString());
		assertEquals("Device token on server!", ((TextView) tokens.findViewById(R.id.messageTextView)).getText().toString());
		// Back pops the token page, so the server-change screen is in front again for the logs
		// click.
		about.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		// Logs: one row for each sign-in, with its token, dated.
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		screen.findViewById(R.id.logsTextView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView logs = page(about, "uk.co.obsania.solacelivetracking.LogsFragment").findViewById(R.id.recyclerView);
		assertEquals(2, logs.getAdapter().getItemCount());
		// The second row's text must equal the access token currently held in secure preferences.
		assertEquals(new SecurePreferencesManager(about).getAuthCode(), ((TextView) logs.getChildAt(1).findViewById(R.id.textView)).getText().toString());
		try (Realm realm = Realm.getDefaultInstance())
		{
			// A stored session must carry a created date, which is what dates the log rows.
			assertNotNull(realm.where(LoginSession2.class).findFirst().getCreatedDate());
		}
	}
}
