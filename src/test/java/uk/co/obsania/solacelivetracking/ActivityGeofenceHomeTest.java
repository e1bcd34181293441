/*
 * Drives the geofence console against the test server's in-memory Store. Each test seeds the Store
 * directly before building ActivityGeofenceHome. It then uses TestServer.await either to wait for
 * server data to show in the lists or to wait for UI actions to change the Store's JSON objects.
 * The Geofences tab test pages through active geofences, switches one off, opens the editor and
 * archives it. The Events tab test pages through the log, filters by a geofence picked in a
 * search, and opens an event and its geofence. The last test leaves the event detail before the
 * server answers and checks the console stays open.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.GeofenceSupport.addFence;
import static testsupport.GeofenceSupport.click;
import static testsupport.GeofenceSupport.fragment;
import static testsupport.GeofenceSupport.position;
import static testsupport.GeofenceSupport.row;
import static testsupport.GeofenceSupport.settle;
import static testsupport.GeofenceSupport.swipeUntil;
import static testsupport.GeofenceSupport.texts;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.geofence.ActionSheetDialogFragment;
import app.geofence.GeofenceViewModel;
import stubserver.Store;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.model.GeofenceEvent;

/**
 * The geofence console: its Geofences tab (list, enable/disable, remove, open, create) and its
 * Events tab (filters, event detail, "view geofence").
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityGeofenceHomeTest
{
	@Test
	public void geofencesTabListsSwitchesRemovesAndOpensGeofences() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		// The random suffix keeps the name unique, so position finds this test's row even when
		// other tests have added geofences to the same Store.
		String name = "Harbour Gate " + UUID.randomUUID();
		JsonObject fence = addFence(name);
		// Newer than the seeded ones, so the archived "Old Depot" sorts onto the second page.
		for (int i = 0; i < 14; i++)
			addFence("Yard " + i);
		// The expected list is built from the Store itself: every non-archived geofence sharing
		// the new geofence's customerId, whatever else has been added. With the fourteen yards and
		// the new geofence there are at least fifteen, so more than one page is needed.
		List<String> active = new ArrayList<>();
		for (JsonObject f : TestServer.start().store.where("geofences", "customerId", Store.str(fence, "customerId")))
			if (!Store.bool(f, "isArchived"))
				active.add(Store.str(f, "name"));

		ActivityGeofenceHome activity = Robolectric.buildActivity(ActivityGeofenceHome.class).setup().get();
		((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
		// settle lets the tab switch create GeofenceListFragment before fragment looks it up.
		settle();
		GeofenceListFragment fragment = fragment(activity, GeofenceListFragment.class);
		RecyclerView list = fragment.requireView().findViewById(R.id.geofenceRecyclerView);
		// The new geofence showing up is the sign that the first page has loaded.
		TestServer.await(() -> position(list, R.id.nameText, name) >= 0);
		// Archived geofences are not asked for.
		assertEquals(-1, position(list, R.id.nameText, "Old Depot"));
		// Swipes to the end of the page load the geofences past the first ten, archived ones left out.
		swipeUntil(activity, fragment.requireView().findViewById(R.id.geofenceNestedScrollingView), list, active.size());
		assertEquals(active.size(), list.getAdapter().getItemCount());
		assertTrue(texts(list, R.id.nameText).containsAll(active));
		assertFalse(texts(list, R.id.nameText).contains("Old Depot"));

		// Switching a geofence off is saved on the server.
		View switchView = row(list, position(list, R.id.nameText, name)).findViewById(R.id.activeSwitch);
		// The switch is marked pressed before the click, the way a real touch leaves it, so the
		// change is treated as one the user made.
		switchView.setPressed(true);
		switchView.performClick();
		TestServer.await(() -> !Store.bool(fence, "isActive"));

		// A row opens the geofence for editing; the button opens a new one.
		row(list, position(list, R.id.nameText, name)).findViewById(R.id.clickableContainer).performClick();
		// getNextStartedActivity removes the intent it returns, so the next call below sees the
		// button's intent and not this row's.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityGeofence.class.getName(), opened.getComponent().getClassName());
		assertEquals(Store.str(fence, "id"), opened.getStringExtra("geofenceId"));
		// The default of true makes this fail when the extra is missing, as well as when it is
		// true; the check below uses false for the same reason.
		assertFalse(opened.getBooleanExtra("createMode", true));
		fragment.requireView().findViewById(R.id.addGeofenceFab).performClick();
		Intent create = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityGeofence.class.getName(), create.getComponent().getClassName());
		assertTrue(create.getBooleanExtra("createMode", false));

		// Remove, confirmed in the action sheet: archived on the server and gone from the list.
		row(list, position(list, R.id.nameText, name)).findViewById(R.id.optionButton).performClick();
		settle();
		// The action sheet exists only after settle; tapping "YES" confirms the removal.
		click(fragment(activity, ActionSheetDialogFragment.class).requireView(), "YES");
		// Removal archives the geofence in the Store rather than deleting it, so the flag on the
		// same object is awaited.
		TestServer.await(() -> Store.bool(fence, "isArchived"));
		// Both waits are needed: the Store flag shows the server handled the request, and this one
		// shows the row was dropped on the device.
		TestServer.await(() -> position(list, R.id.nameText, name) == -1);
	}

	@Test
	public void eventsTabFiltersByAPickedGeofenceAndOpensAnEventAndItsGeofence() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		Store store = TestServer.start().store;
		// Adds eight copies of the first stored event, dated 3 to 10 days back with a fresh id
		// each. day * 86400000L steps back one day at a time, for example 3 days is 259200000 ms,
		// and the long literal keeps the product from overflowing int. The extra rows give the log
		// enough events to need a second page.
		for (int day = 3; day < 11; day++)
		{
			JsonObject event = store.list("geofenceEvents").get(0).deepCopy();
			event.addProperty("id", UUID.randomUUID().toString());
			event.addProperty("dateCreated", Store.iso(new Date(System.currentTimeMillis() - day * 86400000L)));
			store.list("geofenceEvents").add(event);
		}
		ActivityGeofenceHome activity = Robolectric.buildActivity(ActivityGeofenceHome.class).setup().get();
		settle();
		GeofenceEventListFragment events = fragment(activity, GeofenceEventListFragment.class);
		RecyclerView list = events.requireView().findViewById(R.id.eventsRecyclerView);
		// "Head Office" appearing is the sign that the first page of events has loaded.
		TestServer.await(() -> texts(list, R.id.eventGeofenceName).contains("Head Office"));
		// Swipes to the end of the log load the events past the first ten.
		swipeUntil(activity, events.requireView().findViewById(R.id.eventsNestedScrollView), list, 11);
		// More than ten rows means at least one page past the first was loaded.
		assertTrue(list.getAdapter().getItemCount() > 10);

		// The geofence filter is picked in the geofence search, then applied.
		events.requireView().findViewById(R.id.geofenceSearchTextView).performClick();
		settle();
		GeofenceSearchFragment search = fragment(activity, GeofenceSearchFragment.class);
		((TextView) search.requireView().findViewById(R.id.searchView)).setText("Nair");
		RecyclerView results = search.requireView().findViewById(R.id.recyclerView);
		// Typing "Nair" must narrow the results to exactly one geofence, so row 0 is the one
		// picked.
		TestServer.await(() -> results.getAdapter().getItemCount() == 1);
		row(results, 0).performClick();
		settle();
		// Picking a result only fills the filter field; the list changes once the apply button is
		// pressed.
		assertEquals("Nairobi Site", ((TextView) events.requireView().findViewById(R.id.geofenceSearchTextView)).getText().toString());
		events.requireView().findViewById(R.id.filtersApplyBtn).performClick();
		// Both conditions are needed: an emptied list alone would pass the "Head Office" check
		// before the filtered rows arrive.
		TestServer.await(() -> !texts(list, R.id.eventGeofenceName).isEmpty() && !texts(list, R.id.eventGeofenceName).contains("Head Office"));
		assertEquals("Nairobi Warehouse", texts(list, R.id.eventLocationName).get(0));

		// An event opens its detail, loaded from geofence/event, and from there its geofence.
		row(list, 0).findViewById(R.id.clickableContainer).performClick();
		settle();
		// The detail fragment fills placeNameTextView only after its own request returns, hence
		// the wait on the place name.
		GeofenceEventFragment detail = fragment(activity, GeofenceEventFragment.class);
		TextView place = detail.requireView().findViewById(R.id.placeNameTextView);
		TestServer.await(() -> place.getText().toString().contains("Mombasa Road"));
		detail.requireView().findViewById(R.id.viewGeofenceBtn).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityGeofence.class.getName(), opened.getComponent().getClassName());
		// The expected id is the seeded geofence that the first filtered event belongs to.
		assertEquals("66b1fc29-1fa5-5f41-b3e9-1307cd7e6679", opened.getStringExtra("geofenceId"));
		assertFalse(opened.getBooleanExtra("createMode", true));
	}

	@Test
	public void leavingAnEventBeforeItsDetailArrivesKeepsTheConsoleOpen() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		ActivityGeofenceHome activity = Robolectric.buildActivity(ActivityGeofenceHome.class).setup().get();
		settle();
		RecyclerView list = fragment(activity, GeofenceEventListFragment.class).requireView().findViewById(R.id.eventsRecyclerView);
		TestServer.await(() -> !texts(list, R.id.eventGeofenceName).isEmpty());
		GeofenceViewModel viewModel = new ViewModelProvider(activity).get(GeofenceViewModel.class);

		// The detail asks the server for the event; the user goes back before the server answers.
		GeofenceEvent picked;
		// Taking the Store's lock blocks any server handler that synchronizes on the Store, so the
		// click and the back navigation both happen before the event detail can be answered.
		synchronized (TestServer.start().store)
		{
			row(list, 0).findViewById(R.id.clickableContainer).performClick();
			// picked is read right after the click, before any answer, so the later wait can tell
			// when the selection changes.
			picked = viewModel.getSelectedEvent().getValue();
			settle();
			activity.getSupportFragmentManager().popBackStackImmediate();
			settle();
		}
		assertNull(fragment(activity, GeofenceEventFragment.class));
		// The wait lets the late answer be handled after the lock is released; only then does it
		// matter that the activity did not finish.
		TestServer.await(() -> viewModel.getSelectedEvent().getValue() != picked);
		assertFalse(activity.isFinishing());
	}
}
