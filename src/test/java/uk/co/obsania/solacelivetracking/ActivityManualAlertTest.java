/*
 * Robolectric tests of the manual alert screen. Each test signs in and syncs a seeded user, grants
 * fine location and builds the activity. fillInAndSendFrom then fills the form, picks category and
 * risk by id, presses send and feeds a simulated GPS fix. One test covers a successful send: the
 * alert is recorded in the stub's pendingAlerts, a popup is shown and one copy is stored locally
 * in Realm. Other tests cover no connectivity, where nothing is sent and the form is kept, and a
 * server refusal caused by turning off the customer's raiseAlert subscription. A last test checks
 * a user whose subscription lacks the action.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.model.Alert2;
import io.realm.Realm;
import testsupport.SettingsSupport;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.FeedCategory;

@RunWith(RobolectricTestRunner.class)
public class ActivityManualAlertTest
{
	/**
	 * Ids of the Crime category and the High risk that the form selects; the sent alert must carry
	 * both.
	 */
	private static final String CRIME = "f70c0ec1-33bf-491f-9bfe-b471643a9e96";
	private static final String HIGH = "849beaeb-d95d-46d7-90dd-5a7c9da29c86";

	@Test
	public void aSubscriberRaisesAnAlertAtTheirLocation() throws Exception
	{
		SettingsSupport.signInAndSync("anna.field@example.com", "Passw0rd!");
		// Anna's synced subscription enables the raiseAlert action.
		assertTrue(ActionUtils.isActionEnabled("raiseAlert"));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityManualAlert activity = Robolectric.buildActivity(ActivityManualAlert.class).setup().get();

		// An incomplete alert is refused before anything is sent.
		activity.findViewById(R.id.btnSend).performClick();
		assertEquals("Invalid alert, please complete all fields.", ShadowToast.getTextOfLatestToast());

		// The list is read again after sending without being fetched anew, so the new alert is
		// expected to appear in this same list object.
		List<JsonObject> pending = TestServer.start().store.list("pendingAlerts");
		fillInAndSendFrom(activity, 6.52, 3.37);
		EditText title = activity.findViewById(R.id.etTitle);
		// The title field being cleared is the sign that the send succeeded, so it is waited for.
		TestServer.await(() -> title.getText().length() == 0);

		// The newest pending alert is the one just sent.
		JsonObject sent = pending.get(pending.size() - 1);
		assertEquals("Roadblock on the airport road", sent.get("title").getAsString());
		assertEquals(CRIME, sent.get("categoryId").getAsString());
		assertEquals(HIGH, sent.get("riskId").getAsString());
		assertEquals(6.52, sent.get("latitude").getAsDouble(), 1e-9);
		// createdBy is Anna's user id.
		assertEquals("6f9a2c1e-3d4b-4e5f-8a7b-9c0d1e2f3a4b", sent.get("createdBy").getAsString());
		// A popup window is showing after the send.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// try-with-resources closes the Realm instance after the count; exactly one local alert
		// has this title.
		try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
		{
			assertEquals(1, realm.where(Alert2.class).equalTo("title", "Roadblock on the airport road").findAll().size());
		}
	}

	/** Completes the form (Crime, High), taps send, and the device reports its location. */
	private static void fillInAndSendFrom(ActivityManualAlert activity, double latitude, double longitude)
	{
		((EditText) activity.findViewById(R.id.etTitle)).setText("Roadblock on the airport road");
		((EditText) activity.findViewById(R.id.etDescription)).setText("Armed men stopping cars.");
		// Selects Crime by id rather than by position, since the spinner's entries come from
		// synced data.
		Spinner categories = activity.findViewById(R.id.spCategory);
		for (int i = 0; i < categories.getCount(); i++)
			if (CRIME.equals(((FeedCategory) categories.getItemAtPosition(i)).getCategoryId()))
				categories.setSelection(i);
		// Lets the spinner selection be delivered before the risk options are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Risk options are child views tagged with their risk id; only the one tagged HIGH is
		// clicked.
		ViewGroup risks = activity.findViewById(R.id.llRisk);
		for (int i = 0; i < risks.getChildCount(); i++)
			if (HIGH.equals(risks.getChildAt(i).getTag()))
				risks.getChildAt(i).performClick();
		activity.findViewById(R.id.btnSend).performClick();
		// Runs the work the send press posted; the location is reported only after that, as a
		// device would report it after the request.
		shadowOf(Looper.getMainLooper()).idle();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Stamped with the current time, as a fresh fix would be.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	@Test
	public void offlineNothingIsSentAndTheFormStaysUsable() throws Exception
	{
		SettingsSupport.signInAndSync("anna.field@example.com", "Passw0rd!");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityManualAlert activity = Robolectric.buildActivity(ActivityManualAlert.class).setup().get();
		// With no active network the app sees no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The count before the attempt, compared afterwards to show nothing was added.
		int before = TestServer.start().store.list("pendingAlerts").size();

		fillInAndSendFrom(activity, 6.52, 3.37);
		String message = "Can not raise alert without an internet connection";
		TestServer.await(() -> message.equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(before, TestServer.start().store.list("pendingAlerts").size());
		// The send button stays enabled and the title stays filled, so the user can try again.
		assertTrue(activity.findViewById(R.id.btnSend).isEnabled());
		assertEquals("Roadblock on the airport road", ((EditText) activity.findViewById(R.id.etTitle)).getText().toString());
	}

	@Test
	public void anAlertTheServerRefusesStaysInTheForm() throws Exception
	{
		SettingsSupport.signInAndSync("anna.field@example.com", "Passw0rd!");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityManualAlert activity = Robolectric.buildActivity(ActivityManualAlert.class).setup().get();
		String customerId = SettingsSupport.serverUser("anna.field@example.com").get("customerId").getAsString();
		JsonObject subscription = TestServer.start().store.find("customers", "customerId", customerId).getAsJsonObject("subscription");
		// Turns off raiseAlert in the customer's server-side subscription, so the server refuses
		// the alert while the app's synced copy still allows it.
		subscription.addProperty("raiseAlert", false);
		try
		{
			fillInAndSendFrom(activity, 6.52, 3.37);
			String message = "Could not raise alert, please try again";
			TestServer.await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(activity.findViewById(R.id.btnSend).isEnabled());
			assertEquals("Roadblock on the airport road", ((EditText) activity.findViewById(R.id.etTitle)).getText().toString());
		}
		finally
		{
			// Restored in finally so the change does not carry over to other tests using the same
			// stub data.
			subscription.addProperty("raiseAlert", true);
		}
	}

	@Test
	public void withoutTheRaiseAlertSubscriptionTheActionIsOff() throws Exception
	{
		SettingsSupport.signInAndSync("erin.shaw@example.com", "Basic123!");
		// Erin's subscription does not include raiseAlert.
		assertFalse(ActionUtils.isActionEnabled("raiseAlert"));
	}
}
