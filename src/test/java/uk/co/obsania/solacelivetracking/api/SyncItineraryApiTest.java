/*
 * Checks itineraries synced from the test server and how ItineraryAdapter shows them as cards. It
 * also checks how ItineraryItemDetailFragment shows one stage, including a driving route fetched
 * from a directions service. showDetail swaps a new detail fragment into the activity's content
 * each time and waits on posted work. That lets two stages be shown one after another in a single
 * activity.
 */
package uk.co.obsania.solacelivetracking.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.ticks.ItineraryAdapter;
import testsupport.TestServer;
import testsupport.TravelSupport;
import uk.co.obsania.solacelivetracking.ItineraryItemDetailFragment;
import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Itinerary;
import uk.co.obsania.solacelivetracking.model.ItineraryItem;

@RunWith(RobolectricTestRunner.class)
public class SyncItineraryApiTest
{
	/**
	 * Itinerary type id that drive gives its stages, which the detail fragment routes as driving.
	 */
	private static final String CAR = "49fbbe28-8bcf-4476-aa82-843d1fe1a58d";

	@Test
	public void tripsComeBackAsCardsOfStagesAndAStageOpensItsDetails() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		List<Itinerary> itineraries = TravelSupport.syncItinerary();

		// Within the default window (7 days back, 30 ahead): last week's train, then the Nairobi trip
		// with its hotel stay between the flight and the train; the trip 60 days ahead stays out.
		assertEquals(2, itineraries.size());
		// Itineraries follow the sync result's order, so the earlier trip comes first.
		assertEquals("Paris Gare du Nord", itineraries.get(0).items.get(0).getDepartureLocation());
		List<String> stages = new ArrayList<>();
		for (ItineraryItem item : itineraries.get(1).items)
			stages.add(item.getDepartureLocation());
		assertEquals(Arrays.asList("London Heathrow", "Nairobi Serena Hotel", "Nairobi Terminus"), stages);

		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		Itinerary[] clicked = new Itinerary[1];
		list.setAdapter(new ItineraryAdapter(itineraries, (view, itinerary) -> clicked[0] = itinerary));
		activity.setContentView(list);
		// A RecyclerView only binds rows it lays out, so scrolling first gives position 1 a view
		// holder.
		list.scrollToPosition(1);
		TestServer.await(() -> list.findViewHolderForAdapterPosition(1) != null);
		View card = list.findViewHolderForAdapterPosition(1).itemView;
		// The card counts the trip's items: three stages give 3.
		assertEquals("This itinerary has 3 stages", ((TextView) card.findViewById(R.id.descriptionTextView)).getText().toString());
		card.performClick();
		// The listener receives the very itinerary object given to the adapter.
		assertSame(itineraries.get(1), clicked[0]);

		// Shows the first stage of the clicked trip, which is its flight.
		View detail = showDetail(activity, clicked[0].items.get(0));
		assertEquals("Anna Field", text(detail, R.id.travellerTextView));
		assertEquals("Travelling by Flight", text(detail, R.id.itineraryTypeTextView));
		assertEquals("BA65", text(detail, R.id.flightNumberDetailsTextView));
		// This stage has a flight number, and the ticket number row is removed from the layout
		// entirely.
		assertEquals(View.GONE, detail.findViewById(R.id.ticketNumberDetailsTextView).getVisibility());
	}

	@Test
	public void aDrivingStageIsRoutedByTheDirectionsServiceAndAnUnroutableOneSaysSo() throws Exception
	{
		TestServer.start();
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

		View routed = showDetail(activity, drive(51.5074, -0.1278, 48.8566, 2.3522));
		// Routing is asynchronous, and a log entry under this tag is taken as the sign that the
		// route came back.
		TestServer.await(() -> !ShadowLog.getLogsForTag("EEEEEE").isEmpty());
		assertEquals(View.INVISIBLE, routed.findViewById(R.id.loadingRouteTextView).getVisibility());

		// Start and end at one point: the service finds no route.
		View unroutable = showDetail(activity, drive(51.5074, -0.1278, 51.5074, -0.1278));
		TextView message = unroutable.findViewById(R.id.loadingRouteTextView);
		// The failure makes the same text view visible, now holding the error message.
		TestServer.await(() -> message.getVisibility() == View.VISIBLE);
		assertEquals("Failed to load route", message.getText().toString());
	}

	/**
	 * Builds an unsaved car stage with only its type and end-point coordinates set.
	 */
	private static ItineraryItem drive(double fromLat, double fromLng, double toLat, double toLng)
	{
		ItineraryItem item = new ItineraryItem();
		item.setItineraryTypeId(CAR);
		item.setDepartureLatitude(fromLat);
		item.setDepartureLongitude(fromLng);
		item.setArrivalLatitude(toLat);
		item.setArrivalLongitude(toLng);
		return item;
	}

	private static View showDetail(AppCompatActivity activity, ItineraryItem item)
	{
		ItineraryItemDetailFragment fragment = ItineraryItemDetailFragment.newInstance(item);
		// replace rather than add, so a second call swaps out the detail fragment shown before.
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
		// Awaiting a condition that already holds gives queued work a chance to run before the
		// view is returned.
		TestServer.await(() -> true);
		return fragment.getView();
	}

	private static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
