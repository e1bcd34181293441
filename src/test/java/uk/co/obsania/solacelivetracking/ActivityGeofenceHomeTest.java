package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;
import java.util.UUID;

import app.geofence.ActionSheetDialogFragment;
import stubserver.Store;
import testsupport.TestServer;

/**
 * The geofence console: its Geofences tab (list, enable/disable, remove, open, create) and its
 * Events tab (filters, event detail, "view geofence").
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityGeofenceHomeTest
{
	static final String CUSTOMER = "5b1c2e8a-7d3f-4a6b-9c21-0e4f8a7d6b31";

	/** A geofence of the signed-in customer made for one test, so tests leave each other's alone. */
	static JsonObject addFence(String name)
	{
		JsonObject f = new JsonObject();
		f.addProperty("id", UUID.randomUUID().toString());
		f.addProperty("customerId", CUSTOMER);
		f.addProperty("name", name);
		f.addProperty("dateCreated", Store.iso(new Date()));
		for (String flag : new String[]{"notifyOnEntry", "notifyOnExit", "isActive", "notifyAdmin", "notifyUser"})
			f.addProperty(flag, true);
		f.addProperty("isAllUsers", false);
		f.addProperty("isArchived", false);
		f.addProperty("userNotificationText", "You #EventType# #GeofenceName#");
		f.addProperty("adminNotificationText", "#UserName# #EventType# #LocationName#");
		TestServer.start().store.list("geofences").add(f);
		return f;
	}

	/** Runs the main looper on for a while, so layout passes and page changes happen. */
	static void settle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type)
	{
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		return null;
	}

	/** The row view at a position, after laying the list out tall enough to hold every row. */
	static View row(RecyclerView list, int position)
	{
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The position of the row whose text view shows the text, else -1. */
	static int position(RecyclerView list, int textViewId, String text)
	{
		int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
		for (int i = 0; i < count; i++)
			if (text.equals(((TextView) row(list, i).findViewById(textViewId)).getText().toString()))
				return i;
		return -1;
	}

	/** Clicks the view under root that shows the text. */
	static void click(View root, String text)
	{
		View view = find(root, text);
		if (view == null)
			throw new AssertionError("no view shows " + text);
		view.performClick();
		settle();
	}

	private static View find(View view, String text)
	{
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void geofencesTabListsSwitchesRemovesAndOpensGeofences() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		String name = "Harbour Gate " + UUID.randomUUID();
		JsonObject fence = addFence(name);

		ActivityGeofenceHome activity = Robolectric.buildActivity(ActivityGeofenceHome.class).setup().get();
		((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
		settle();
		GeofenceListFragment fragment = fragment(activity, GeofenceListFragment.class);
		RecyclerView list = fragment.requireView().findViewById(R.id.geofenceRecyclerView);
		TestServer.await(() -> position(list, R.id.nameText, name) >= 0);
		// Archived geofences are not asked for.
		assertEquals(-1, position(list, R.id.nameText, "Old Depot"));

		// Switching a geofence off is saved on the server.
		View switchView = row(list, position(list, R.id.nameText, name)).findViewById(R.id.activeSwitch);
		switchView.setPressed(true);
		switchView.performClick();
		TestServer.await(() -> !Store.bool(fence, "isActive"));

		// A row opens the geofence for editing; the button opens a new one.
		row(list, position(list, R.id.nameText, name)).findViewById(R.id.clickableContainer).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityGeofence.class.getName(), opened.getComponent().getClassName());
		assertEquals(Store.str(fence, "id"), opened.getStringExtra("geofenceId"));
		assertFalse(opened.getBooleanExtra("createMode", true));
		fragment.requireView().findViewById(R.id.addGeofenceFab).performClick();
		Intent create = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityGeofence.class.getName(), create.getComponent().getClassName());
		assertTrue(create.getBooleanExtra("createMode", false));

		// Remove, confirmed in the action sheet: archived on the server and gone from the list.
		row(list, position(list, R.id.nameText, name)).findViewById(R.id.optionButton).performClick();
		settle();
		click(fragment(activity, ActionSheetDialogFragment.class).requireView(), "YES");
		TestServer.await(() -> Store.bool(fence, "isArchived"));
		TestServer.await(() -> position(list, R.id.nameText, name) == -1);
	}

	/** The names shown in one text view of every row. */
	static java.util.List<String> texts(RecyclerView list, int textViewId)
	{
		java.util.List<String> out = new java.util.ArrayList<>();
		int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
		for (int i = 0; i < count; i++)
			out.add(((TextView) row(list, i).findViewById(textViewId)).getText().toString());
		return out;
	}

	@Test
	public void eventsTabFiltersByAPickedGeofenceAndOpensAnEventAndItsGeofence() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		ActivityGeofenceHome activity = Robolectric.buildActivity(ActivityGeofenceHome.class).setup().get();
		settle();
		GeofenceEventListFragment events = fragment(activity, GeofenceEventListFragment.class);
		RecyclerView list = events.requireView().findViewById(R.id.eventsRecyclerView);
		TestServer.await(() -> texts(list, R.id.eventGeofenceName).contains("Head Office"));

		// The geofence filter is picked in the geofence search, then applied.
		events.requireView().findViewById(R.id.geofenceSearchTextView).performClick();
		settle();
		GeofenceSearchFragment search = fragment(activity, GeofenceSearchFragment.class);
		((TextView) search.requireView().findViewById(R.id.searchView)).setText("Nair");
		RecyclerView results = search.requireView().findViewById(R.id.recyclerView);
		TestServer.await(() -> results.getAdapter().getItemCount() == 1);
		row(results, 0).performClick();
		settle();
		assertEquals("Nairobi Site", ((TextView) events.requireView().findViewById(R.id.geofenceSearchTextView)).getText().toString());
		events.requireView().findViewById(R.id.filtersApplyBtn).performClick();
		TestServer.await(() -> !texts(list, R.id.eventGeofenceName).isEmpty() && !texts(list, R.id.eventGeofenceName).contains("Head Office"));
		assertEquals("Nairobi Warehouse", texts(list, R.id.eventLocationName).get(0));

		// An event opens its detail, loaded from geofence/event, and from there its geofence.
		row(list, 0).findViewById(R.id.clickableContainer).performClick();
		settle();
		GeofenceEventFragment detail = fragment(activity, GeofenceEventFragment.class);
		TextView place = detail.requireView().findViewById(R.id.placeNameTextView);
		TestServer.await(() -> place.getText().toString().contains("Mombasa Road"));
		detail.requireView().findViewById(R.id.viewGeofenceBtn).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityGeofence.class.getName(), opened.getComponent().getClassName());
		assertEquals("66b1fc29-1fa5-5f41-b3e9-1307cd7e6679", opened.getStringExtra("geofenceId"));
		assertFalse(opened.getBooleanExtra("createMode", true));
	}
}
