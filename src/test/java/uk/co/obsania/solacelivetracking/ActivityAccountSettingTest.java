/*
 * Tests the account settings hub against the stub server with the seeded user BEN. Each test signs
 * in and syncs, opens a row of the account list, fills the fragment on top and then waits on the
 * server's copy of the user. Tests that change that copy snapshot it first and restore it in
 * finally, because the server is started once per JVM and later tests expect the seeded data. Two
 * tests recreate the activity to check that an open form, or a request still in flight, survives
 * rotation.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.SettingsSupport.BEN;
import static testsupport.SettingsSupport.BEN_PASSWORD;
import static testsupport.SettingsSupport.idle;
import static testsupport.SettingsSupport.restore;
import static testsupport.SettingsSupport.rowWithText;
import static testsupport.SettingsSupport.serverUser;
import static testsupport.SettingsSupport.signInAndSync;
import static testsupport.SettingsSupport.tapRow;
import static testsupport.SettingsSupport.topFragmentView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;

import com.fredporciuncula.phonemoji.internal.PhoneNumberUtilInitializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalverex.android.segmentControl.SegmentControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowToast;

import app.model.User2;
import app.prefs.AppPreferences;
import io.realm.Realm;
import testsupport.Startup;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.db.SolaceDB;

/**
 * The account hub: profile, password and additional numbers are saved on the server; the
 * biometric lock is offered only where the device can check a fingerprint or face.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAccountSettingTest
{
	/**
	 * The account rows are a ListView that is the first child of the container.
	 */
	private static ListView accountList(ActivityAccountSetting activity)
	{
		return (ListView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
	}

	@Test
	public void profilePasswordAndAdditionalNumbersAreSaved() throws Exception
	{
		signInAndSync(BEN, BEN_PASSWORD);
		JsonObject ben = serverUser(BEN);
		// A deep copy is taken because the server changes ben's JsonObject in place as requests
		// arrive.
		JsonObject before = ben.deepCopy();
		try
		{
			// The phone number library is started through AppInitializer for this test's
			// application because this test types phone numbers. The email-only test below does
			// without it.
			Startup.initialize(PhoneNumberUtilInitializer.class);
			ActivityAccountSetting activity = Robolectric.buildActivity(ActivityAccountSetting.class).setup().get();
			ListView account = accountList(activity);

			tapRow(account, "Account details");
			View details = topFragmentView(activity);
			((EditText) details.findViewById(R.id.firstNameEditText)).setText("Benjamin");
			// The seeded number lies in a range kept for drama, which the phone check refuses.
			((EditText) details.findViewById(R.id.phoneNumberEditText)).setText("+447911123456");
			details.findViewById(R.id.updateButton).performClick();
			// The first wait is for the server's record. The second is for the local Realm copy
			// that the app writes once it has the answer.
			TestServer.await(() -> "Benjamin".equals(ben.get("firstname").getAsString()));
			TestServer.await(() -> {
				try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
				{
					return "Benjamin".equals(realm.where(User2.class).findFirst().getFirstName());
				}
			});
			// Back pops the details fragment so that the account list is on top again for the next
			// row.
			activity.onBackPressed();
			idle();

			tapRow(account, "Change password");
			View password = topFragmentView(activity);
			((EditText) password.findViewById(R.id.oldPasswordEditText)).setText(BEN_PASSWORD);
			((EditText) password.findViewById(R.id.newPasswordEditText)).setText("N3wHarbour!pass");
			((EditText) password.findViewById(R.id.confirmNewPasswordEditText)).setText("N3wHarbour!pass");
			password.findViewById(R.id.updateButton).performClick();
			// The server keeps a SHA-256 hex of the password, the same form that TestServer.signIn
			// sends, so the new hash is computed here to compare.
			String newHash = TestServer.sha256Hex("N3wHarbour!pass");
			TestServer.await(() -> newHash.equals(ben.get("passwordHash").getAsString()));
			activity.onBackPressed();
			idle();

			tapRow(account, "Additional details");
			View additional = topFragmentView(activity);
			View add = additional.findViewById(R.id.fab);
			// The add button only shows once the additional details have loaded, so the test waits
			// before tapping it.
			TestServer.await(() -> add.getVisibility() == View.VISIBLE);
			add.performClick();
			idle();
			View form = topFragmentView(activity);
			((EditText) form.findViewById(R.id.dataEditText)).setText("+447700900399");
			form.findViewById(R.id.updateButton).performClick();
			// The number is looked for anywhere in the server's phoneNumbers array, because the
			// list already holds the seeded entries.
			TestServer.await(() -> {
				for (JsonElement number : ben.getAsJsonArray("phoneNumbers"))
					if ("+447700900399".equals(number.getAsJsonObject().get("phoneNumber").getAsString()))
						return true;
				return false;
			});
		}
		finally
		{
			// The server's user is put back even if an assertion failed, so other tests sign in
			// with the seeded password and data.
			restore(ben, before);
		}
	}

	@Test
	public void anEmailIsAddedFromTheFormAfterTheScreenIsRecreated() throws Exception
	{
		signInAndSync(BEN, BEN_PASSWORD);
		JsonObject ben = serverUser(BEN);
		JsonObject before = ben.deepCopy();
		try
		{
			ActivityController<ActivityAccountSetting> controller = Robolectric.buildActivity(ActivityAccountSetting.class).setup();
			tapRow(accountList(controller.get()), "Additional details");
			View additional = topFragmentView(controller.get());
			View add = additional.findViewById(R.id.fab);
			TestServer.await(() -> add.getVisibility() == View.VISIBLE);
			((SegmentControl) additional.findViewById(R.id.segmentControl)).getSegments().get(1).performClick();
			add.performClick();
			idle();

			// The screen is rotated with the add-email form open, then an address is added.
			controller.recreate();
			idle();
			View form = topFragmentView(controller.get());
			((EditText) form.findViewById(R.id.dataEditText)).setText("ben.second@example.com");
			form.findViewById(R.id.updateButton).performClick();
			TestServer.await(() -> {
				for (JsonElement email : ben.getAsJsonArray("emails"))
					if ("ben.second@example.com".equals(email.getAsJsonObject().get("email").getAsString()))
						return true;
				return false;
			});
		}
		finally
		{
			restore(ben, before);
		}
	}

	@Test
	public void aNumberAddedWhileTheScreenIsRecreatedStopsTheNewFormsSpinner() throws Exception
	{
		signInAndSync(BEN, BEN_PASSWORD);
		JsonObject ben = serverUser(BEN);
		JsonObject before = ben.deepCopy();
		try
		{
			Startup.initialize(PhoneNumberUtilInitializer.class);
			ActivityController<ActivityAccountSetting> controller = Robolectric.buildActivity(ActivityAccountSetting.class).setup();
			tapRow(accountList(controller.get()), "Additional details");
			View add = topFragmentView(controller.get()).findViewById(R.id.fab);
			TestServer.await(() -> add.getVisibility() == View.VISIBLE);
			add.performClick();
			idle();
			View form = topFragmentView(controller.get());
			((EditText) form.findViewById(R.id.dataEditText)).setText("+447700900398");

			// The screen is rotated before the server has answered the add.
			synchronized (TestServer.start().store)
			{
				form.findViewById(R.id.updateButton).performClick();
				idle();
				controller.recreate();
				idle();
			}
			View spinner = topFragmentView(controller.get()).findViewById(R.id.progressBar);
			// The recreated form still shows the request as pending, and the spinner must clear
			// once the delayed answer reaches the new form.
			assertEquals(View.VISIBLE, spinner.getVisibility());
			TestServer.await(() -> spinner.getVisibility() == View.GONE);
		}
		finally
		{
			restore(ben, before);
		}
	}

	@Test
	public void passwordChangeRefusesAWeakNewOrWrongOldPassword() throws Exception
	{
		signInAndSync(BEN, BEN_PASSWORD);
		JsonObject ben = serverUser(BEN);
		String hash = ben.get("passwordHash").getAsString();
		ActivityAccountSetting activity = Robolectric.buildActivity(ActivityAccountSetting.class).setup().get();
		tapRow(accountList(activity), "Change password");
		View password = topFragmentView(activity);
		((EditText) password.findViewById(R.id.oldPasswordEditText)).setText("Wr0ngHarbour!pass");
		((EditText) password.findViewById(R.id.newPasswordEditText)).setText("short");
		((EditText) password.findViewById(R.id.confirmNewPasswordEditText)).setText("short");
		// A too-short new password keeps the button disabled, so no request can be sent.
		assertFalse(password.findViewById(R.id.updateButton).isEnabled());

		((EditText) password.findViewById(R.id.newPasswordEditText)).setText("N3wHarbour!pass");
		((EditText) password.findViewById(R.id.confirmNewPasswordEditText)).setText("N3wHarbour!pass");
		password.findViewById(R.id.updateButton).performClick();
		// The toast text is matched as the app words it.
		TestServer.await(() -> "You old password was incorrect".equals(ShadowToast.getTextOfLatestToast()));
		// The stored hash is unchanged, so this test needs no snapshot or restore.
		assertEquals(hash, ben.get("passwordHash").getAsString());
	}

	@Test
	public void biometricLockNeedsASensor()
	{
		ActivityAccountSetting activity = Robolectric.buildActivity(ActivityAccountSetting.class).setup().get();
		// Robolectric's shadow of the platform BiometricManager decides whether a sensor can
		// authenticate.
		ShadowBiometricManager sensor = Shadow.extract(activity.getSystemService(android.hardware.biometrics.BiometricManager.class));
		sensor.setCanAuthenticate(false);
		AppPreferences prefs = new AppPreferences(activity);
		// With no sensor, the row reads as a notice, and tapping its switch leaves the preference
		// off.
		View row = rowWithText(accountList(activity), "No biometric authentication module detected.");
		row.findViewById(R.id.cellSwitch).performClick();
		assertFalse(prefs.isBiometricAuth());

		// Once authentication is possible, the list is read again and now shows the enabling row,
		// still off, which a tap turns on.
		sensor.setCanAuthenticate(true);
		SwitchCompat lock = rowWithText(accountList(activity), "Enable Biometric Authentication").findViewById(R.id.cellSwitch);
		assertFalse(lock.isChecked());
		lock.performClick();
		assertTrue(prefs.isBiometricAuth());
	}
}
