/*
 * Exercises ActivityGeofence, which edits one geofence across three tabs (details, locations,
 * users), against the test server's Store. Helpers seed locations and memberships straight into
 * the Store. open builds the screen in edit mode and waits for the geofence to load through
 * GeofenceViewModel before selecting a tab. choosePlace drives the place search screen and feeds
 * its result back. open keeps controller, so a test can pause, restart or recreate the same
 * screen. Tests cover creation end to end, removing, editing and adding locations, a refused
 * removal, removal after leaving the app, paging, and adding, removing and filtering users.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import static testsupport.SettingsSupport.touch;
import static testsupport.SettingsSupport.type;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.UUID;

import app.geofence.ActionSheetDialogFragment;
import app.geofence.GeofenceViewModel;
import app.model.GeofenceZone;
import io.realm.Realm;
import stubserver.Store;
import testsupport.SettingsSupport;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.model.GeoFence;

/**
 * Creating a geofence, and editing the locations and users of one, through ActivityGeofence's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityGeofenceTest
{
	/**
	 * Id of the user that these tests add as a member and name in the seeded event; the user
	 * search later finds that member under the signed-in account's search.
	 */
	private static final String ANNA = "6f9a2c1e-3d4b-4e5f-8a7b-9c0d1e2f3a4b";

	/**
	 * Set only by open; JUnit builds a new test instance for each test, so the field is null in
	 * any test that builds the activity another way.
	 */
	private ActivityController<ActivityGeofence> controller;

	/**
	 * The helpers and the checks each call this separately, so they see the same data only because
	 * start hands back the same running server each time.
	 */
	private static Store store()
	{
		return TestServer.start().store;
	}

	/**
	 * Seeds an active location straight into the Store under fence's id, at 51.5, -0.1, with
	 * placeName "<name>, London" and the given radius. It returns the stored object, so tests can
	 * poll fields the server later changes on it, such as radius or isArchived.
	 */
	private static JsonObject addLocation(JsonObject fence, String name, int radius)
	{
		JsonObject l = new JsonObject();
		l.addProperty("id", UUID.randomUUID().toString());
		l.addProperty("geofenceId", Store.str(fence, "id"));
		l.addProperty("name", name);
		l.addProperty("placeName", name + ", London");
		l.addProperty("latitude", 51.5);
		l.addProperty("longitude", -0.1);
		l.addProperty("radius", radius);
		l.addProperty("isActive", true);
		l.addProperty("createdDate", Store.iso(new Date()));
		store().list("geofenceLocations").add(l);
		return l;
	}

	/**
	 * Seeds a membership row linking userId to fence; it does not check whether the same pair is
	 * already stored.
	 */
	private static void addMember(JsonObject fence, String userId)
	{
		JsonObject m = new JsonObject();
		m.addProperty("id", UUID.randomUUID().toString());
		m.addProperty("geofenceId", Store.str(fence, "id"));
		m.addProperty("userId", userId);
		m.addProperty("dateAdded", Store.iso(new Date()));
		store().list("geofenceUsers").add(m);
	}

	/**
	 * True when at least one membership row holds both this geofence's id and userId.
	 */
	private static boolean isMember(JsonObject fence, String userId)
	{
		return !store().where("geofenceUsers", m -> Store.str(fence, "id").equals(Store.str(m, "geofenceId")) && userId.equals(Store.str(m, "userId"))).isEmpty();
	}

	/**
	 * Opens an existing geofence in edit mode (createMode false) and keeps the controller for
	 * lifecycle tests. It waits until the view model's current geofence carries fence's id, then
	 * selects the tab and settles so that tab's fragment exists. Tests pass 1 for locations and 2
	 * for users.
	 */
	private ActivityGeofence open(JsonObject fence, int tab)
	{
		Intent intent = new Intent().putExtra("geofenceId", Store.str(fence, "id")).putExtra("createMode", false);
		controller = Robolectric.buildActivity(ActivityGeofence.class, intent).setup();
		ActivityGeofence activity = controller.get();
		// The details page loads the geofence from the server first, as a user would see.
		GeofenceViewModel viewModel = new ViewModelProvider(activity).get(GeofenceViewModel.class);
		TestServer.await(() -> Store.str(fence, "id").equals(viewModel.getCurrentGeofenceData().getValue().getId()));
		((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(tab).select();
		settle();
		return activity;
	}

	/** Types into the place search that the location editor opened, picks the listed place and hands it back. */
	private static void choosePlace(ActivityGeofence activity, String typed, String name)
	{
		// The location editor started the place search for a result; taking that pending request
		// lets the result be delivered back under the same intent.
		ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AutocompleteActivity.class.getName(), search.intent.getComponent().getClassName());
		AutocompleteActivity screen = Robolectric.buildActivity(AutocompleteActivity.class, search.intent).setup().get();
		// The search screen's views are reached by position: the content root's first child holds
		// the query field at index 0 and the results list at index 2, so a change in that layout
		// breaks these casts.
		ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		EditText query = (EditText) root.getChildAt(0);
		type(screen, query, typed);
		// Sends the search action, as the keyboard's search key would, so the typed query is run.
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) root.getChildAt(2);
		settle();
		int row = 0;
		// Finds the first row whose item equals name; if none does, row ends at getCount and the
		// assert fails with "<name> is listed".
		while (row < list.getCount() && !name.equals(list.getItemAtPosition(row)))
			row++;
		assertTrue(name + " is listed", row < list.getCount());
		// ListView keeps child views only for visible rows, so the child index is the row's
		// position minus the first visible position.
		touch(screen, list.getChildAt(row - list.getFirstVisiblePosition()));
		// Hands the search screen's result code and data back to ActivityGeofence under the
		// original request, then settles so the editor shows the chosen place.
		shadowOf(activity).receiveResult(search.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		settle();
	}

	/**
	 * Sets the text directly on the view, with no touch or key events around it.
	 */
	private static void setText(android.view.View root, int id, String text)
	{
		((TextView) root.findViewById(id)).setText(text);
	}

	@Test
	public void createsAGeofenceWithALocationAndReturnsIt() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		// createMode true with no geofenceId opens an empty geofence to create.
		ActivityGeofence activity = Robolectric.buildActivity(ActivityGeofence.class, new Intent().putExtra("createMode", true)).setup().get();
		settle();
		TabLayout tabs = activity.findViewById(R.id.tabLayout);
		GeofenceDetailFragment detail = fragment(activity, GeofenceDetailFragment.class);

		// NEXT needs a name first.
		touch(activity, detail.requireView().findViewById(R.id.btnSave));
		// Saving with no name must set an error on the name field and stay on the first tab.
		assertNotNull(((EditText) detail.requireView().findViewById(R.id.nameEditText)).getError());
		assertEquals(0, tabs.getSelectedTabPosition());
		String name = "Airport " + UUID.randomUUID();
		type(activity, detail.requireView().findViewById(R.id.nameEditText), name);

		// The user's notification text, with a placeholder put in by its chip.
		touch(activity, detail.requireView().findViewById(R.id.customUserNotifyTextBtn));
		GeofenceCustomNotifyTextFragment notifyText = fragment(activity, GeofenceCustomNotifyTextFragment.class);
		EditText text = notifyText.requireView().findViewById(R.id.notifyEditText);
		type(activity, text, "Welcome to ");
		// The cursor is moved to the end so that the chip's placeholder goes after "Welcome to ".
		text.setSelection(text.length());
		touch(activity, notifyText.requireView().findViewById(R.id.locationNameChip));
		// The preview shows the placeholder as "My Location", while the saved text keeps
		// "#LocationName#", as the Store check after saving shows.
		assertEquals("Welcome to My Location", ((TextView) notifyText.requireView().findViewById(R.id.notificationPreviewText)).getText().toString());
		touch(activity, notifyText.requireView().findViewById(R.id.btnSave));
		touch(activity, detail.requireView().findViewById(R.id.btnSave));
		// With a name set, the same save button now moves on to the locations tab.
		assertEquals(1, tabs.getSelectedTabPosition());

		// A location: a place from the place search, a name and a radius.
		GeofenceLocationListFragment locations = fragment(activity, GeofenceLocationListFragment.class);
		touch(activity, locations.requireView().findViewById(R.id.addNewFab));
		GeofenceLocationFragment editor = fragment(activity, GeofenceLocationFragment.class);
		touch(activity, editor.requireView().findViewById(R.id.placeSearchTextView));
		choosePlace(activity, "heathrow", "Heathrow Terminal 5");
		assertEquals("Heathrow Terminal 5", ((TextView) editor.requireView().findViewById(R.id.placeSearchTextView)).getText().toString());
		// store().find by name returns one match, so the random suffix keeps locations from other
		// tests from being found instead.
		String locationName = "Terminal " + UUID.randomUUID();
		type(activity, editor.requireView().findViewById(R.id.nameEditText), locationName);
		type(activity, editor.requireView().findViewById(R.id.radiusEditText), "250");
		touch(activity, editor.requireView().findViewById(R.id.btnSave));
		RecyclerView rows = locations.requireView().findViewById(R.id.locationsRecyclerView);
		// Position 0 shows the new location is the first and only row in the list.
		assertEquals(0, position(rows, R.id.nameText, locationName));

		// Users: the new geofence covers all users; saving sends it and hands it back.
		touch(activity, locations.requireView().findViewById(R.id.btnNext));
		// Saving on the users tab sends the geofence and finishes with RESULT_OK and the saved
		// GeoFence in the "geofence" extra.
		touch(activity, fragment(activity, GeofenceUserListFragment.class).requireView().findViewById(R.id.btnSave));
		TestServer.await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		GeoFence saved = (GeoFence) shadowOf(activity).getResultIntent().getSerializableExtra("geofence");
		assertEquals(name, saved.getName());
		assertEquals(name, Store.str(store().find("geofences", "id", saved.getId()), "name"));
		assertEquals("Welcome to #LocationName#", Store.str(store().find("geofences", "id", saved.getId()), "userNotificationText"));
		// The location is awaited and not read at once, because the activity can finish before the
		// location reaches the Store.
		TestServer.await(() -> store().find("geofenceLocations", "name", locationName) != null);
		JsonObject location = store().find("geofenceLocations", "name", locationName);
		assertEquals(saved.getId(), Store.str(location, "geofenceId"));
		assertEquals(250, Store.num(location, "radius"), 0);
		// The coordinates come from the chosen place, not from the seeding defaults, and must
		// match to within 1e-9.
		assertEquals(51.4722, Store.num(location, "latitude"), 1e-9);
		assertEquals(-0.4887, Store.num(location, "longitude"), 1e-9);
	}

	@Test
	public void removesEditsAndAddsLocationsOfAGeofence() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		JsonObject fence = addFence("Depot " + UUID.randomUUID());
		addMember(fence, ANNA);
		JsonObject gate = addLocation(fence, "North Gate", 150);
		JsonObject yard = addLocation(fence, "Yard", 300);
		// Anna has crossed the Yard before it is removed.
		JsonObject event = new JsonObject();
		// An enter event for the Yard location is seeded, so the event log has a row naming it
		// after the location is removed.
		event.addProperty("id", UUID.randomUUID().toString());
		event.addProperty("geofenceId", Store.str(fence, "id"));
		event.addProperty("locationId", Store.str(yard, "id"));
		event.addProperty("userId", ANNA);
		event.addProperty("isEnter", true);
		event.addProperty("dateCreated", Store.iso(new Date()));
		event.addProperty("userNotificationText", "You entered Yard");
		event.addProperty("adminNotificationText", "Anna Field entered Yard");
		store().list("geofenceEvents").add(event);
		ActivityGeofence activity = open(fence, 1);
		GeofenceLocationListFragment locations = fragment(activity, GeofenceLocationListFragment.class);
		RecyclerView rows = locations.requireView().findViewById(R.id.locationsRecyclerView);
		TestServer.await(() -> texts(rows, R.id.nameText).contains("Yard") && texts(rows, R.id.nameText).contains("North Gate"));

		// Removing is a signed-in DELETE geofence/locations, like its sibling calls.
		row(rows, position(rows, R.id.nameText, "Yard")).findViewById(R.id.optionButton).performClick();
		settle();
		click(fragment(activity, ActionSheetDialogFragment.class).requireView(), "YES");
		TestServer.await(() -> !texts(rows, R.id.nameText).contains("Yard"));
		// Removal sets isArchived on the stored location rather than deleting it, which is why the
		// event log can still name it.
		assertTrue(Store.bool(yard, "isArchived"));

		// Its events still name it in the event log, and the device no longer watches it.
		ActivityGeofenceHome home = Robolectric.buildActivity(ActivityGeofenceHome.class).setup().get();
		// A separate console activity reads the same user's event log.
		RecyclerView log = fragment(home, GeofenceEventListFragment.class).requireView().findViewById(R.id.eventsRecyclerView);
		TestServer.await(() -> texts(log, R.id.eventLocationName).contains("Yard"));
		// After a sync, the local Realm must keep a GeofenceZone for the remaining gate and none
		// for the archived yard.
		SettingsSupport.sync();
		// try-with-resources closes this Realm instance so it is not left open.
		try (Realm realm = Realm.getDefaultInstance())
		{
			assertNotNull(realm.where(GeofenceZone.class).equalTo("id", Store.str(gate, "id")).findFirst());
			assertNull(realm.where(GeofenceZone.class).equalTo("id", Store.str(yard, "id")).findFirst());
		}

		// A row opens the editor; a new radius is sent for the same location.
		row(rows, position(rows, R.id.nameText, "North Gate")).findViewById(R.id.clickableContainer).performClick();
		settle();
		GeofenceLocationFragment editor = fragment(activity, GeofenceLocationFragment.class);
		assertEquals("North Gate", ((TextView) editor.requireView().findViewById(R.id.nameEditText)).getText().toString());
		setText(editor.requireView(), R.id.radiusEditText, "400");
		editor.requireView().findViewById(R.id.btnSave).performClick();
		// The wait is on the same stored object, so it passes only if the save updated the
		// existing location rather than adding a new one.
		TestServer.await(() -> Store.num(gate, "radius") == 400);

		// The add button starts a new location, placed from the place search.
		TestServer.await(() -> fragment(activity, GeofenceLocationFragment.class) == null);
		// The editor must have closed first, or fragment below could return the old editor instead
		// of the new one.
		locations.requireView().findViewById(R.id.addNewFab).performClick();
		settle();
		editor = fragment(activity, GeofenceLocationFragment.class);
		// A new location starts with a radius of "100".
		assertEquals("100", ((TextView) editor.requireView().findViewById(R.id.radiusEditText)).getText().toString());
		editor.requireView().findViewById(R.id.placeSearchTextView).performClick();
		choosePlace(activity, "Mombasa", "Mombasa Terminus");
		setText(editor.requireView(), R.id.nameEditText, "Loading Bay");
		editor.requireView().findViewById(R.id.btnSave).performClick();
		TestServer.await(() -> texts(rows, R.id.nameText).contains("Loading Bay"));
		JsonObject added = store().find("geofenceLocations", "name", "Loading Bay");
		assertEquals(Store.str(fence, "id"), Store.str(added, "geofenceId"));
		// The latitude -4.03 comes from the chosen "Mombasa Terminus" place.
		assertEquals(-4.03, Store.num(added, "latitude"), 1e-9);
	}

	@Test
	public void aLocationTheServerNoLongerHoldsStaysListedWhenRemoving() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		JsonObject fence = addFence("Quay " + UUID.randomUUID());
		JsonObject pier = addLocation(fence, "Pier", 120);
		ActivityGeofence activity = open(fence, 1);
		RecyclerView rows = fragment(activity, GeofenceLocationListFragment.class).requireView().findViewById(R.id.locationsRecyclerView);
		TestServer.await(() -> texts(rows, R.id.nameText).contains("Pier"));

		// Removed elsewhere meanwhile: the DELETE is refused, the user is told and the row stays.
		store().list("geofenceLocations").remove(pier);
		row(rows, position(rows, R.id.nameText, "Pier")).findViewById(R.id.optionButton).performClick();
		settle();
		click(fragment(activity, ActionSheetDialogFragment.class).requireView(), "YES");
		// The exact toast text, including the location name, is matched.
		TestServer.await(() -> "Unable to remove geofence location: Pier".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(rows, R.id.nameText).contains("Pier"));
	}

	@Test
	public void aLocationIsRemovedWhenTheQuestionIsAnsweredAfterLeavingTheApp() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		JsonObject fence = addFence("Depot " + UUID.randomUUID());
		addLocation(fence, "Ramp", 80);
		ActivityGeofence activity = open(fence, 1);
		RecyclerView rows = fragment(activity, GeofenceLocationListFragment.class).requireView().findViewById(R.id.locationsRecyclerView);
		TestServer.await(() -> texts(rows, R.id.nameText).contains("Ramp"));

		row(rows, position(rows, R.id.nameText, "Ramp")).findViewById(R.id.optionButton).performClick();
		settle();
		// The user switches to another app with the question open, then comes back to answer it.
		controller.pause().stop().restart().start().resume();
		// The action sheet must survive the pause, stop, restart and resume, and still remove the
		// same row when answered.
		settle();
		click(fragment(activity, ActionSheetDialogFragment.class).requireView(), "YES");
		TestServer.await(() -> !texts(rows, R.id.nameText).contains("Ramp"));
	}

	@Test
	public void scrollingBackToTheEndOfTheLocationsListsEachOnce() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		JsonObject fence = addFence("Estate " + UUID.randomUUID());
		for (int i = 0; i < 11; i++)
			addLocation(fence, "Gate " + i, 100);
		// Eleven locations is one more than the ten of the first page, which the wait below checks
		// before paging on.
		ActivityGeofence activity = open(fence, 1);
		GeofenceLocationListFragment locations = fragment(activity, GeofenceLocationListFragment.class);
		RecyclerView rows = locations.requireView().findViewById(R.id.locationsRecyclerView);
		NestedScrollView page = locations.requireView().findViewById(R.id.locationNestedScrollView);
		TestServer.await(() -> rows.getAdapter().getItemCount() == 10);
		swipeUntil(activity, page, rows, 11);

		// Up and down to the end again, then a location is removed: the other ten are listed once each.
		page.scrollTo(0, 0);
		// Scrolling to the height of the scroll view's child reaches the end again, which can ask
		// for the next page once more. The count of ten after removing one location shows that
		// none was added twice.
		page.scrollTo(0, page.getChildAt(0).getHeight());
		row(rows, position(rows, R.id.nameText, "Gate 0")).findViewById(R.id.optionButton).performClick();
		settle();
		click(fragment(activity, ActionSheetDialogFragment.class).requireView(), "YES");
		TestServer.await(() -> !texts(rows, R.id.nameText).contains("Gate 0"));
		assertEquals(10, rows.getAdapter().getItemCount());
	}

	@Test
	public void addsRemovesAndFiltersTheUsersOfAGeofence() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		// Ids of two other seeded users: one is made a member now, and the other is added through
		// the search.
		String ben = "7a8b9c0d-1e2f-4a3b-9c4d-5e6f7a8b9c0d", dan = "9c0d1e2f-3a4b-4c5d-9e6f-7a8b9c0d1e2f";
		JsonObject fence = addFence("Warehouse " + UUID.randomUUID());
		addMember(fence, ANNA);
		addMember(fence, ben);
		ActivityGeofence activity = open(fence, 2);
		GeofenceUserListFragment users = fragment(activity, GeofenceUserListFragment.class);
		RecyclerView rows = users.requireView().findViewById(R.id.usersRecyclerView);
		TestServer.await(() -> texts(rows, R.id.nameTextView).contains("Ben Okafor"));

		// Adding: a user found in the user search is sent to the geofence.
		users.requireView().findViewById(R.id.addNewFab).performClick();
		settle();
		TopUsersSearchFragment search = fragment(activity, TopUsersSearchFragment.class);
		setText(search.requireView(), R.id.searchView, "Dan");
		RecyclerView found = search.requireView().findViewById(R.id.recyclerView);
		TestServer.await(() -> found.getAdapter().getItemCount() > 0);
		// The first search result is taken as the user to add, so the search must list the wanted
		// user first.
		row(found, 0).performClick();
		// Both the Store membership and the list row are awaited, so the add must reach the server
		// and come back to the screen.
		TestServer.await(() -> isMember(fence, dan) && texts(rows, R.id.nameTextView).contains("Dan Reed"));

		// Removing, confirmed in the action sheet.
		row(rows, position(rows, R.id.nameTextView, "Ben Okafor")).findViewById(R.id.userDetailContainer).performClick();
		settle();
		// Confirming with "YES" removes the membership; the wait checks both the Store and the
		// list.
		click(fragment(activity, ActionSheetDialogFragment.class).requireView(), "YES");
		TestServer.await(() -> !isMember(fence, ben) && !texts(rows, R.id.nameTextView).contains("Ben Okafor"));

		// Filtering by one member picked in the geofence's user search.
		users.requireView().findViewById(R.id.userSearchTextView).performClick();
		settle();
		GeofenceUserSearchFragment pick = fragment(activity, GeofenceUserSearchFragment.class);
		setText(pick.requireView(), R.id.searchView, "Anna");
		RecyclerView members = pick.requireView().findViewById(R.id.recyclerView);
		// Exactly one match makes row 0 the member picked for the filter.
		TestServer.await(() -> members.getAdapter().getItemCount() == 1);
		row(members, 0).performClick();
		settle();
		users.requireView().findViewById(R.id.filtersApplyBtn).performClick();
		// After the filter is applied, the list must hold exactly the one picked member.
		TestServer.await(() -> texts(rows, R.id.nameTextView).equals(java.util.Collections.singletonList("Anna Field")));
	}

	@Test
	public void theGeofenceUserSearchComesBackAfterTheScreenIsRecreated() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		JsonObject fence = addFence("Hangar " + UUID.randomUUID());
		addMember(fence, ANNA);
		ActivityGeofence activity = open(fence, 2);
		fragment(activity, GeofenceUserListFragment.class).requireView().findViewById(R.id.userSearchTextView).performClick();
		settle();

		// The screen is rotated with the search open: it comes back and still searches this geofence.
		controller.recreate();
		settle();
		// After recreate, controller.get() returns the new activity instance, so the old activity
		// reference is no longer used.
		GeofenceUserSearchFragment pick = fragment(controller.get(), GeofenceUserSearchFragment.class);
		setText(pick.requireView(), R.id.searchView, "Anna");
		RecyclerView members = pick.requireView().findViewById(R.id.recyclerView);
		// The adapter is checked for null first, because the recreated search may not have set it
		// up yet.
		TestServer.await(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 1);
	}
}
