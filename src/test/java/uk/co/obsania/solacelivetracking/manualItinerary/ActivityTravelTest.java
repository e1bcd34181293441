/*
 * Builds a flight in ActivityTravel as a user would. It picks the Flight type, then chooses both
 * airports through airport search and enters both date-times. After submitting it fills in the
 * flight number and booking reference and completes the booking. It then checks the Reservation in
 * the result intent and that the activity is finishing.
 */
package uk.co.obsania.solacelivetracking.manualItinerary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.booking.Reservation;
import testsupport.TestServer;
import testsupport.TravelSupport;
import uk.co.obsania.solacelivetracking.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityTravelTest
{
	@Test
	public void aFlightIsBuiltFromAirportsDatesAndDetailsAndHandedBack() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		TravelSupport.syncItinerary();
		ActivityTravel activity = Robolectric.buildActivity(ActivityTravel.class).setup().get();

		RecyclerView types = activity.findViewById(R.id.recyclerView);
		TestServer.await(() -> types.getChildCount() > 0);
		// Choosing this row sets the itinerary type id that is asserted on the result below.
		rowWithText(types, "Flight").performClick();
		TestServer.await(() -> true);

		activity.findViewById(R.id.departureLocationLinearLayout).performClick();
		pickAirport(activity, "LHR");
		activity.findViewById(R.id.departureDateTimeLinearLayout).performClick();
		// Arguments are day, month, year, hour and minute; the asserted value 2031-03-10 09:30 is
		// read in GMT through TravelSupport.gmt.
		TravelSupport.enterDate(activity, "10", "03", "2031", "09", "30");
		activity.findViewById(R.id.arrivalLocationLinearLayout).performClick();
		pickAirport(activity, "NBO");
		activity.findViewById(R.id.arrivalDateTimeLinearLayout).performClick();
		TravelSupport.enterDate(activity, "10", "03", "2031", "20", "05");

		// The submit button must already be visible once both places and both times are set.
		View submit = activity.findViewById(R.id.fragmentContainer).findViewById(R.id.button);
		assertEquals(View.VISIBLE, submit.getVisibility());
		submit.performClick();
		TestServer.await(() -> true);

		// A flight asks for its flight number.
		EditText flightNumber = activity.findViewById(R.id.flightNumberEditText);
		assertEquals(View.VISIBLE, flightNumber.getVisibility());
		flightNumber.setText("BA65");
		((EditText) activity.findViewById(R.id.bookingReferenceEditText)).setText("NW7K2P");
		activity.findViewById(R.id.completeButton).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Reservation travel = shadowOf(activity).getResultIntent().getParcelableExtra("com.solaceglobal.travel");
		assertEquals("4e958e0f-eef4-4d94-bb87-0335afe279ac", travel.getItineraryTypeId());
		assertEquals("London Heathrow Airport", travel.getDeparturePlace().getName());
		assertEquals("Jomo Kenyatta International Airport", travel.getArrivalPlace().getName());
		assertEquals("2031-03-10 09:30", TravelSupport.gmt(travel.getDepartureDateTime()));
		assertEquals("2031-03-10 20:05", TravelSupport.gmt(travel.getArrivalDateTime()));
		assertEquals("BA65", travel.getFlightNumber());
		assertEquals("NW7K2P", travel.getBookingReference());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Only scans rows currently attached as children, so a row scrolled out of view is not found;
	 * rows without a textView are skipped.
	 */
	static View rowWithText(RecyclerView list, String text)
	{
		for (int i = 0; i < list.getChildCount(); i++)
		{
			View row = list.getChildAt(i);
			TextView label = row.findViewById(R.id.textView);
			if (label != null && label.getText().toString().equals(text))
				return row;
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Airport search opens in the full-screen container and the first result is taken, so "LHR"
	 * must rank London Heathrow Airport first.
	 */
	private static void pickAirport(AppCompatActivity activity, String query)
	{
		TestServer.await(() -> true);
		View search = activity.findViewById(R.id.fullScreenFragmentContainer);
		((EditText) search.findViewById(R.id.searchView)).setText(query);
		RecyclerView results = search.findViewById(R.id.recyclerView);
		TestServer.await(() -> results.getChildCount() > 0);
		results.getChildAt(0).performClick();
		TestServer.await(() -> true);
	}
}
