/*
 * Drives the manual itinerary screen end to end against the test server. It signs in and syncs,
 * then adds two travellers through user search, removing one by mistake and adding it back. It
 * hands back a train reservation and a hotel booking as faked results of the editor activities,
 * then confirms the summary and saves. Finally it checks three things: the server store holds each
 * traveller's journey and stay exactly once, the activity's result intent carries four itinerary
 * items, and the second traveller's own sync shows the journey once.
 */
package uk.co.obsania.solacelivetracking.manualItinerary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.booking.Booking;
import app.booking.PlaceDetails;
import app.booking.Reservation;
import stubserver.Store;
import testsupport.SettingsSupport;
import testsupport.TestServer;
import testsupport.TravelSupport;
import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.ItineraryItem;

@RunWith(RobolectricTestRunner.class)
public class ActivityManualItineraryTest
{
	/**
	 * User ids the store rows and result items are checked against; the searches for "ben" and
	 * "dan" are expected to add these two users.
	 */
	private static final String BEN = "7a8b9c0d-1e2f-4a3b-9c4d-5e6f7a8b9c0d";
	private static final String DAN = "9c0d1e2f-3a4b-4c5d-9e6f-7a8b9c0d1e2f";
	/**
	 * Milliseconds in a day (24 × 60 × 60 × 1000), used to place the journeys whole days after
	 * now.
	 */
	private static final long DAY = 86_400_000L;

	@Test
	public void travellersAndTheirJourneysAreSavedAndHandedBack() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		TravelSupport.syncItinerary();
		ActivityManualItinerary activity = Robolectric.buildActivity(ActivityManualItinerary.class).setup().get();
		TestServer.await(() -> true);

		// Travellers come from the user search; one added by mistake is removed again.
		View travellers = page(activity, TravellerListFragment.class);
		addTraveller(activity, travellers, "ben");
		addTraveller(activity, travellers, "dan");
		RecyclerView travellerList = travellers.findViewById(R.id.recyclerView);
		// The count must be 2 before the second row, at index 1 and so the one added for "dan", is
		// clicked.
		TestServer.await(() -> travellerList.getChildCount() == 2);
		travellerList.getChildAt(1).performClick();
		TestServer.await(() -> true);
		// The click opens an action sheet dialog found by its fragment tag; pressing its YES
		// button removes the traveller, so the list drops back to one row.
		SettingsSupport.withText(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("com.solaceglobal.actionSheetFragment")).getDialog().getWindow().getDecorView(), "YES").performClick();
		TestServer.await(() -> travellerList.getChildCount() == 1);
		addTraveller(activity, travellers, "dan");
		TestServer.await(() -> travellerList.getChildCount() == 2);

		// A train journey from the travel screen and a stay from the hotel screen.
		View journeys = page(activity, ManualTravelFragment.class);
		Reservation train = new Reservation();
		train.setItineraryTypeId("ecf6c6cd-de91-4466-88ac-0aee01147384");
		train.setDeparturePlace(place("Nairobi Terminus", -1.36, 36.91));
		train.setArrivalPlace(place("Mombasa Terminus", -4.03, 39.63));
		// Departure is three days ahead and arrival five hours later (5 × 3,600,000 = 18,000,000
		// ms), so the stay below starts after the train arrives.
		train.setDepartureDateTime(new Date(System.currentTimeMillis() + 3 * DAY));
		train.setArrivalDateTime(new Date(System.currentTimeMillis() + 3 * DAY + 5 * 3_600_000L));
		// The travel editor is never really run; its result is faked with the reservation under
		// the extra key the screen reads.
		returnFrom(activity, journeys, R.id.fabTravel, ActivityTravel.class, new Intent().putExtra("com.solaceglobal.travel", train));
		Booking stay = new Booking();
		stay.setPlace(place("Mombasa Beach Hotel", -4.05, 39.7));
		stay.setStartDateTime(new Date(System.currentTimeMillis() + 4 * DAY));
		stay.setEndDateTime(new Date(System.currentTimeMillis() + 6 * DAY));
		stay.setReference("MBH-1");
		returnFrom(activity, journeys, R.id.fabHotel, ActivityHotel.class, new Intent().putExtra("com.solaceglobal.hotel", stay));

		// The summary, then the save.
		activity.findViewById(R.id.button).performClick();
		TestServer.await(() -> true);
		View summary = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("com.solaceglobal.summaryDialog")).getDialog().getWindow().getDecorView();
		assertEquals("2 travellers travelling on 2 journeys", ((TextView) summary.findViewById(R.id.summaryTextView)).getText().toString());
		summary.findViewById(R.id.saveButton).performClick();
		TextView savingButton = activity.findViewById(R.id.savingButton);
		// The saving button only shows once the save has finished, so the store checks below run
		// after it.
		TestServer.await(() -> savingButton.getVisibility() == View.VISIBLE);
		assertEquals("Manual itinerary successfully saved", ((TextView) activity.findViewById(R.id.savingTextView)).getText().toString());

		// Each traveller has the shared journey and the stay once.
		Store store = TestServer.start().store;
		for (String traveller : new String[]{BEN, DAN})
		{
			List<JsonObject> trips = store.where("itineraryItems", "userId", traveller);
			// Exactly one match per traveller, so a journey saved twice, or saved for only one
			// traveller, fails here.
			assertEquals(1, trips.stream().filter(t -> "Mombasa Terminus".equals(Store.str(t, "arrivalLocation"))
					&& "ecf6c6cd-de91-4466-88ac-0aee01147384".equals(Store.str(t, "itineraryTypeId"))).count());
			assertEquals(1, store.where("hotelBookings", "userId", traveller).stream().filter(b -> "MBH-1".equals(Store.str(b, "reference"))).count());
		}

		// Clicking the shown saving button is what finishes the activity with its result.
		savingButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		ArrayList<ItineraryItem> items = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("com.solaceglobal.itineraryItems");
		// Two travellers times two journeys gives four items; the test expects the train first and
		// Ben's hotel second.
		assertEquals(4, items.size());
		assertEquals("Mombasa Terminus", items.get(0).getArrivalLocation());
		assertTrue(items.get(1).isHotel());
		assertEquals(BEN, items.get(1).getUserId());

		// Ben's itinerary, synced, shows the journey once.
		TestServer.signIn("ben.okafor@example.com", "Secur3Pass");
		// Counts over every item of every synced group, so a journey the sync returned twice would
		// fail the count of one.
		assertEquals(1, TravelSupport.syncItinerary().stream().flatMap(i -> i.items.stream())
				.filter(i -> "Mombasa Terminus".equals(i.getArrivalLocation())).count());
	}

	/**
	 * Returns the view of the first attached fragment of the given class; the view can be null if
	 * that fragment has not created it yet.
	 */
	private static View page(ActivityManualItinerary activity, Class<? extends Fragment> type)
	{
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(fragment))
				return fragment.getView();
		throw new AssertionError("no page " + type.getSimpleName());
	}

	/**
	 * Opens user search from the travellers page, types the query and picks the first result, so
	 * the query must rank the wanted user first.
	 */
	private static void addTraveller(ActivityManualItinerary activity, View travellers, String query)
	{
		travellers.findViewById(R.id.fab).performClick();
		TestServer.await(() -> true);
		View search = activity.findViewById(R.id.fragmentContainer);
		((EditText) search.findViewById(R.id.searchView)).setText(query);
		RecyclerView results = search.findViewById(R.id.recyclerView);
		TestServer.await(() -> results.getChildCount() > 0);
		results.getChildAt(0).performClick();
		TestServer.await(() -> true);
	}

	/** Opens an editor from the journeys menu and comes back with what it returns. */
	private static void returnFrom(ActivityManualItinerary activity, View journeys, int button, Class<?> editor, Intent result)
	{
		// The first click opens the journeys menu; the second picks the editor's button within it.
		journeys.findViewById(R.id.fab).performClick();
		journeys.findViewById(button).performClick();
		// Takes the activity started for result and checks it is the expected editor, then
		// delivers RESULT_OK with the given intent as if that editor had returned.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(editor.getName(), started.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		TestServer.await(() -> true);
	}

	private static PlaceDetails place(String name, double latitude, double longitude)
	{
		PlaceDetails place = new PlaceDetails();
		place.setName(name);
		place.setLatLng(new LatLng(latitude, longitude));
		// An empty, non-null list of place types.
		place.setPlaceTypes(new ArrayList<>());
		return place;
	}
}
