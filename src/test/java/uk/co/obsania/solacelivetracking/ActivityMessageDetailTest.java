package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.Store;
import testsupport.SettingsSupport;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityMessageDetailTest
{
	/**
	 * Anna's user id, used to count her location records in the stub.
	 */
	private static final String ANNA = "6f9a2c1e-3d4b-4e5f-8a7b-9c0d1e2f3a4b";

	/**
	 * Searches the container's children from last to first for a TextView with exactly this text,
	 * so the last match wins; fails the test if there is none.
	 */
	private static View option(LinearLayout container, String text)
	{
		for (int i = container.getChildCount() - 1; i >= 0; i--)
			if (container.getChildAt(i) instanceof TextView && text.equals(((TextView) container.getChildAt(i)).getText().toString()))
				return container.getChildAt(i);
		throw new AssertionError("no option " + text);
	}

	@Test
	public void anOperatorMessageIsShownAndAnsweredWithACheckInWhenTheOptionSharesLocation() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Intent intent = new Intent(app, ActivityMessageDetail.class).putExtra("com.solaceglobal.messageId", 101);
		ActivityMessageDetail activity = Robolectric.buildActivity(ActivityMessageDetail.class, intent).setup().get();
		// The loading view being gone marks that the message has been fetched and shown.
		TestServer.await(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		// The title and body are shown joined by a blank line.
		assertEquals("Welfare check\n\nProtests are expected in Nairobi today. Please confirm you are safe.",
				((TextView) activity.findViewById(R.id.receivedMessageTextView)).getText().toString());

		Store store = TestServer.start().store;
		// The list is kept and read after the taps, so new responses are expected to be appended
		// to this same object.
		List<JsonObject> responses = store.list("messageResponses");
		int before = responses.size();
		LinearLayout container = activity.findViewById(R.id.linearLayout);
		option(container, "Not in the area").performClick();
		TestServer.await(() -> responses.size() == before + 1);
		// "Not in the area" is sent as response number 3.
		assertEquals(3, responses.get(before).get("responseNumber").getAsInt());

		// Changing the reply to one that shares the location checks in first.
		int checkIns = store.where("userLocations", "userId", ANNA).size();
		// Changing the reply brings the options back so another one can be chosen.
		option(container, getString(R.string.message_options_changereply)).performClick();
		option(container, "I am safe").performClick();
		TestServer.await(() -> responses.size() == before + 2);
		// moveTo supplies the location that the check-in needs.
		SettingsSupport.moveTo(-1.29, 36.82);
		TestServer.await(() -> store.where("userLocations", "userId", ANNA).size() == checkIns + 1);
		assertEquals(1, responses.get(before + 1).get("responseNumber").getAsInt());
	}

	/**
	 * Reads a string resource from the test application.
	 */
	private static String getString(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
