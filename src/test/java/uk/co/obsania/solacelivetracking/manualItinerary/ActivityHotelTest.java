/*
 * Walks through the manual hotel entry screen. The hotel comes from a Places search result, and
 * check-in and check-out are entered as dates with times. The confirm button shows only when
 * check-out is after check-in. Completing with a booking reference returns a Booking with the
 * place, times and reference as the activity result. The second test recreates the activity
 * mid-entry to check that the place and check-in survive.
 */
package uk.co.obsania.solacelivetracking.manualItinerary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.booking.Booking;
import testsupport.TestServer;
import testsupport.TravelSupport;
import uk.co.obsania.solacelivetracking.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityHotelTest
{
	@Test
	public void aHotelStayIsBuiltFromAPlaceAndItsDatesAndHandedBack() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		ActivityHotel activity = Robolectric.buildActivity(ActivityHotel.class).setup().get();
		// Lets start-up work finish before the first click.
		TestServer.await(() -> true);

		// The hotel is chosen in the Places search screen.
		activity.findViewById(R.id.hotelNameLinearLayout).performClick();
		// The search is started for a result, so the test reads the started intent and answers it
		// itself.
		ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AutocompleteActivity.class.getName(), search.intent.getComponent().getClassName());
		Place place = new Place("p1", "Nairobi Serena Hotel", "Kenyatta Avenue, Nairobi", new LatLng(-1.2906, 36.8156));
		// Hands the place back under the widget's extra key, as the search screen would.
		shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK,
				new Intent().putExtra("com.google.android.libraries.places.widget.PLACE", place));
		TestServer.await(() -> true);

		View confirm = activity.findViewById(R.id.button);
		activity.findViewById(R.id.checkInLinearLayout).performClick();
		// Fields are given as strings: day, month, year, hour, minute.
		TravelSupport.enterDate(activity, "12", "04", "2031", "14", "00");
		activity.findViewById(R.id.checkOutLinearLayout).performClick();
		TravelSupport.enterDate(activity, "11", "04", "2031", "10", "00");
		// Checking out before checking in is refused.
		assertEquals(View.INVISIBLE, confirm.getVisibility());
		activity.findViewById(R.id.checkOutLinearLayout).performClick();
		TravelSupport.enterDate(activity, "15", "04", "2031", "10", "00");
		// A check-out after check-in makes confirm visible.
		assertEquals(View.VISIBLE, confirm.getVisibility());
		confirm.performClick();
		TestServer.await(() -> true);

		((EditText) activity.findViewById(R.id.bookingReferenceEditText)).setText("HTL-55821");
		activity.findViewById(R.id.completeButton).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Booking hotel = shadowOf(activity).getResultIntent().getParcelableExtra("com.solaceglobal.hotel");
		assertEquals("Nairobi Serena Hotel", hotel.getPlace().getName());
		assertEquals(-1.2906, hotel.getLatLng().latitude, 1e-9);
		// Times are compared as formatted in GMT, so the check does not depend on the machine's
		// zone.
		assertEquals("2031-04-12 14:00", TravelSupport.gmt(hotel.getStartDateTime()));
		assertEquals("2031-04-15 10:00", TravelSupport.gmt(hotel.getEndDateTime()));
		assertEquals("HTL-55821", hotel.getReference());
	}

	@Test
	public void aHotelBeingEnteredKeepsItsPlaceAndCheckInWhenTheScreenTurns() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		ActivityController<ActivityHotel> controller = Robolectric.buildActivity(ActivityHotel.class).setup();
		ActivityHotel activity = controller.get();
		TestServer.await(() -> true);
		activity.findViewById(R.id.hotelNameLinearLayout).performClick();
		ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
		Place place = new Place("p1", "Nairobi Serena Hotel", "Kenyatta Avenue, Nairobi", new LatLng(-1.2906, 36.8156));
		shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK,
				new Intent().putExtra("com.google.android.libraries.places.widget.PLACE", place));
		TestServer.await(() -> true);
		activity.findViewById(R.id.checkInLinearLayout).performClick();
		TravelSupport.enterDate(activity, "12", "04", "2031", "14", "00");

		// recreate destroys and rebuilds the activity as on a screen turn; the lookups below must
		// use the new instance.
		controller.recreate();
		activity = controller.get();
		TestServer.await(() -> true);
		// Only the check-out is still missing, so entering it offers to go on.
		activity.findViewById(R.id.checkOutLinearLayout).performClick();
		TravelSupport.enterDate(activity, "15", "04", "2031", "10", "00");
		// Check-out alone cannot complete the stay, so confirm shows only if the place and
		// check-in were restored.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button).getVisibility());
	}
}
