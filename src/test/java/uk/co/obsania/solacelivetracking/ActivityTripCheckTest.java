/*
 * Drives the trip check screen under Robolectric with real touches against the test server. open()
 * signs in and syncs first, then checkTrip() picks an airline and both airports through
 * full-screen search fragments and waits for the loading view to disappear. The tests then read
 * the entry rule, local summary and airline panels, and turn each "more info" click into an intent
 * from which the detail activity is built. The last test stops after a departure alone to see the
 * prompt, then picks a destination that has no summary data while no airline is chosen.
 * checkTrip() is not private, so other classes in the package can reuse the loaded screen.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SettingsSupport.find;
import static testsupport.SettingsSupport.touch;
import static testsupport.SettingsSupport.type;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalverex.android.view.LoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sync.AppSyncTask;
import testsupport.TestServer;
import testsupport.TravelSupport;
import ui.widget.SafetyMeasureView;

/**
 * Robolectric runs the activities on the JVM, so each click and each fragment commit happens here
 * in the test thread; asynchronous server answers are awaited with TestServer.await rather than
 * assumed.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTripCheckTest
{
	/** Picks an airport in the airport search screen the button opens, by touches. */
	private static void pickAirport(ActivityTripCheck activity, int button, String query)
	{
		// The search fragment only exists in fullScreenFragmentContainer after the button is
		// touched, so it is looked up after the touch, not before.
		touch(activity, activity.findViewById(button));
		Fragment search = activity.getSupportFragmentManager().findFragmentById(R.id.fullScreenFragmentContainer);
		type(activity, search.getView().findViewById(R.id.searchView), query);
		RecyclerView results = search.getView().findViewById(R.id.recyclerView);
		// Results come back from the test server asynchronously, so the wait needs at least one
		// row before the first row is touched; the query must therefore rank the wanted airport
		// first.
		TestServer.await(() -> results.getAdapter().getItemCount() > 0);
		touch(activity, results.getChildAt(0));
	}

	private static ActivityTripCheck open() throws Exception
	{
		// The sync runs directly, and must return null, before the activity is built, so the
		// screen starts from synced data for the signed-in user.
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		assertNull(new AppSyncTask(RuntimeEnvironment.getApplication()).call());
		return Robolectric.buildActivity(ActivityTripCheck.class).setup().get();
	}

	/** Anna checks London Heathrow to Nairobi with British Airways; returns the screen once loaded. */
	static ActivityTripCheck checkTrip() throws Exception
	{
		ActivityTripCheck activity = open();

		touch(activity, activity.findViewById(R.id.selectAirlineButton));
		// The airline search opens in the same full-screen container that the airport searches use
		// later; each pick replaces what that container holds.
		View airlines = activity.getSupportFragmentManager().findFragmentById(R.id.fullScreenFragmentContainer).getView();
		// The airline search starts as its icon.
		touch(activity, find(airlines.findViewById(R.id.searchView), ImageView.class));
		// Only after the icon touch expands the search view is its EditText there to take the
		// query.
		type(activity, find(airlines.findViewById(R.id.searchView), EditText.class), "BA");
		RecyclerView airlineList = airlines.findViewById(R.id.recyclerView);
		// The row's textView is touched rather than the row itself; the button text then takes the
		// chosen airline's name.
		touch(activity, airlineList.getChildAt(0).findViewById(R.id.textView));
		assertEquals("British Airways", ((TextView) activity.findViewById(R.id.selectAirlineButton)).getText().toString());

		pickAirport(activity, R.id.departureSelectButton, "heathrow");
		pickAirport(activity, R.id.arrivalSelectButton, "NBO");
		// The arrival button shows the airport name that the code search resolved to, which shows
		// the pick went through the search results rather than the raw query.
		assertEquals("Jomo Kenyatta International Airport", ((TextView) activity.findViewById(R.id.arrivalSelectButton)).getText().toString());

		// The trip result loads only once departure and arrival are both set; until then
		// loadingView stays visible with a prompt, as the last test checks.
		TestServer.await(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		return activity;
	}

	/**
	 * The cast assumes the id names a TextView under the given view; a missing id gives a
	 * NullPointerException and another widget type gives a ClassCastException.
	 */
	private static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void aTripShowsItsEntryRulesLocalSummaryAndAirlineSafety() throws Exception
	{
		ActivityTripCheck activity = checkTrip();
		View screen = activity.getWindow().getDecorView();

		// Entry rule of the destination: an eTA is required.
		assertEquals("United Kingdom", text(screen, R.id.departureCountryName));
		assertEquals("Kenya", text(screen, R.id.arrivalCountryName));
		assertEquals("Restricted for you", text(screen, R.id.statusTextView));
		assertEquals("Apply online at least 3 days before travel.", text(screen, R.id.descriptionTextView));
		LinearLayout requirements = activity.findViewById(R.id.travelRequirementFrame);
		// Two children are expected in the requirement frame; the title sits in the second child
		// of the first one.
		assertEquals(2, requirements.getChildCount());
		assertEquals("Apply for an eTA", ((TextView) ((ViewGroup) requirements.getChildAt(0)).getChildAt(1)).getText().toString());
		// Local summary of the destination, one line per guideline category.
		assertEquals("Medium", text(screen, R.id.riskLevelTextView));
		assertEquals("1.10", text(screen, R.id.rRateTextView));
		// categoryInfo1 to categoryInfo6 each hold one guideline category's status; only the first
		// and last are checked here.
		assertEquals("Recommended", text(screen, R.id.categoryInfo1));
		assertEquals("Closing early", text(screen, R.id.categoryInfo6));
		// The airline's safety measures.
		assertEquals("British Airways", text(screen, R.id.airlineName));
		assertEquals(View.GONE, activity.findViewById(R.id.airlineErrorMessage).getVisibility());

		// getNextStartedActivity removes the intent it returns, so each assertion reads the intent
		// started by the click just before it.
		activity.findViewById(R.id.travelRestrictionMoreInfoTextView).performClick();
		assertEquals(ActivityTravelRestrictionDetails.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.localSummaryMoreInfoFrame).performClick();
		assertEquals(ActivityLocalSummary.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.airlineMoreInfoImageView).performClick();
		assertEquals(ActivityAirlineSummary.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theDetailScreensShowTheRestrictionSummaryAndAirlineAndOpenTheirDocuments() throws Exception
	{
		ActivityTripCheck trip = checkTrip();

		// The frame is clicked here, where the first test clicked the text view; both start the
		// same details activity.
		trip.findViewById(R.id.travelRestrictionMoreInfoFrame).performClick();
		Intent intent = shadowOf(trip).getNextStartedActivity();
		// The details activity is built from the captured intent so it receives the same extras
		// the trip screen sent.
		ActivityTravelRestrictionDetails restriction = Robolectric.buildActivity(ActivityTravelRestrictionDetails.class, intent).setup().get();
		assertEquals("required", text(restriction.getWindow().getDecorView(), R.id.statusTextView));
		assertEquals("An electronic travel authorisation (eTA) is required.", text(restriction.getWindow().getDecorView(), R.id.summaryTextView));
		// A requirement's document: "Visit Website", then "Open" shows it in the screen.
		LinearLayout requirements = restriction.findViewById(R.id.requirementFrame);
		View visit = null;
		// The loop stops at the first TextView reading "Visit Website"; if none exists, visit
		// stays null and the click below throws.
		for (int i = 0; i < requirements.getChildCount() && visit == null; i++)
			if (requirements.getChildAt(i) instanceof TextView && "Visit Website".equals(((TextView) requirements.getChildAt(i)).getText().toString()))
				visit = requirements.getChildAt(i);
		visit.performClick();
		// Idling the main looper commits the action sheet fragment so it can be found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		TravelSupport.tapOption((DialogFragment) restriction.getSupportFragmentManager()
				.findFragmentByTag("uk.co.obsania.solacelivetracking.ActivityTravelRestrictionDetails.actionSheetFragment"), "Open");
		// The document opens in a WebView placed in the frame container of the details screen, not
		// in another activity.
		WebView document = restriction.findViewById(R.id.frame).findViewById(R.id.webView);
		assertEquals("https://www.blog-site.example/docs/ke-eta", shadowOf(document).getLastLoadedUrl());

		trip.findViewById(R.id.localSummaryMoreInfoFrame).performClick();
		ActivityLocalSummary summary = Robolectric.buildActivity(ActivityLocalSummary.class, shadowOf(trip).getNextStartedActivity()).setup().get();
		assertEquals("Kenya", text(summary.getWindow().getDecorView(), R.id.countryNameTextView));
		assertEquals("Medium", text(summary.getWindow().getDecorView(), R.id.riskDescriptionTextView));
		LinearLayout guidelines = summary.findViewById(R.id.parentFrame);
		int measures = 0;
		// Only SafetyMeasureView children are counted, so other children of parentFrame do not
		// change the expected seven.
		for (int i = 0; i < guidelines.getChildCount(); i++)
			if (guidelines.getChildAt(i) instanceof SafetyMeasureView)
				measures++;
		assertEquals(7, measures);
		// A summary with fewer than seven guidelines opens too.
		trip.findViewById(R.id.localSummaryMoreInfoFrame).performClick();
		Intent fewer = shadowOf(trip).getNextStartedActivity();
		// The summary travels as a JSON string extra keyed by the activity's class name plus
		// ".TravelSafeLocalSummary"; editing that string lets the test feed the screen a changed
		// summary.
		String key = ActivityLocalSummary.class.getName() + ".TravelSafeLocalSummary";
		JsonObject json = JsonParser.parseString(fewer.getStringExtra(key)).getAsJsonObject();
		// Removing index 3 until three entries remain trims, for example, seven guidelines down to
		// three in four removals.
		while (json.getAsJsonArray("guidelines").size() > 3)
			json.getAsJsonArray("guidelines").remove(3);
		// The screen builds with the trimmed list and still shows the country, so fewer guidelines
		// than the seven shown above are accepted.
		summary = Robolectric.buildActivity(ActivityLocalSummary.class, fewer.putExtra(key, json.toString())).setup().get();
		assertEquals("Kenya", text(summary.getWindow().getDecorView(), R.id.countryNameTextView));

		trip.findViewById(R.id.airlineMoreInfoFrame).performClick();
		ActivityAirlineSummary airline = Robolectric.buildActivity(ActivityAirlineSummary.class, shadowOf(trip).getNextStartedActivity()).setup().get();
		assertEquals("British Airways", text(airline.getWindow().getDecorView(), R.id.airlineNameTextView));
		TextView source = airline.findViewById(R.id.summaryTextView);
		assertEquals("https://www.blog-site.example/sources/british-airways", source.getText().toString());
		// Clicking the source link opens it in a WebView inside the airline screen's frame and
		// adds a back stack entry, so back returns to the summary.
		source.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = airline.findViewById(R.id.frame).findViewById(R.id.webView);
		assertEquals("https://www.blog-site.example/sources/british-airways", shadowOf(page).getLastLoadedUrl());
		assertTrue(airline.getSupportFragmentManager().getBackStackEntryCount() > 0);
	}

	@Test
	public void aDestinationWithoutSummaryAndATripWithoutAirlineShowTheirErrors() throws Exception
	{
		// open() rather than checkTrip(), so no airline is ever chosen in this test.
		ActivityTripCheck activity = open();
		pickAirport(activity, R.id.departureSelectButton, "LHR");
		// A departure alone: the prompt stays in place of the results.
		LoadingView prompt = activity.findViewById(R.id.loadingView);
		// With only the departure set, the loading view stays visible and carries the prompt text
		// instead of a spinner.
		assertEquals(View.VISIBLE, prompt.getVisibility());
		assertEquals("Please select Departure and Arrival", prompt.getTextView().getText().toString());
		pickAirport(activity, R.id.arrivalSelectButton, "MEX");
		// The wait for the loading view to go applies once the arrival is set, even though two of
		// the three panels end in errors.
		TestServer.await(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		View screen = activity.getWindow().getDecorView();

		// No entry rule for Mexico: open; but no local summary and no airline chosen: their errors.
		assertEquals("Mexico", text(screen, R.id.arrivalCountryName));
		// A destination with no entry rule shows "Open" instead of an error.
		assertEquals("Open", text(screen, R.id.statusTextView));
		assertEquals("Cannot load local summary data", text(screen, R.id.localSummaryErrorMessage));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.localSummaryErrorMessage).getVisibility());
		assertEquals("Cannot load airline data", text(screen, R.id.airlineErrorMessage));
	}
}
