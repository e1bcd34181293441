/*
 * Opens the country profile screen after a full start-up sync and checks what it shows: the risk
 * text and colour, notes, emergency numbers, the arc or table layout, the header and map images,
 * the map camera, and the dial prompt for a number. open builds the screen from a countryId extra
 * and returns only once loadingView is GONE, so each check reads loaded data. A country id with no
 * stored record makes the screen finish while it is created. The report button loads a web page,
 * and that test replays the page's URL and headers over HTTP to check what the server returns.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.jalverex.android.segmentControl.SegmentControl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.AppPreferences;
import app.sync.AppSyncTask;
import app.sync.CountryFilterTask;
import app.sync.CountrySyncTask;
import testsupport.TestServer;
import testsupport.TravelSupport;

@RunWith(RobolectricTestRunner.class)
public class ActivityCountryPreviewTest
{
	/**
	 * Id of the seeded country that the profile and report tests open.
	 */
	static final String KENYA = "0b1f7e9a-6f5f-4256-959f-8247f222f906";

	/** Anna signs in and the start-up sync tasks store the countries, risks and colours. */
	static void signInAndSync() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		Context context = RuntimeEnvironment.getApplication();
		assertNull(new AppSyncTask(context).call());
		assertNull(new CountrySyncTask(context).call());
		assertNull(new CountryFilterTask(context).call());
	}

	static ActivityCountryPreview open(String countryId)
	{
		// The screen takes the country only through the "countryId" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCountryPreview.class).putExtra("countryId", countryId);
		ActivityCountryPreview activity = Robolectric.buildActivity(ActivityCountryPreview.class, intent).setup().get();
		// loadingView turning GONE is taken as the end of loading; returning earlier would let
		// callers read empty views.
		TestServer.await(() -> activity.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		return activity;
	}

	static String text(android.app.Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theProfileShowsRiskNotesMapAndNumbersAndDialsOne() throws Exception
	{
		signInAndSync();
		ActivityCountryPreview activity = open(KENYA);

		// Overall risk in the risk's own colour (Medium, amber).
		assertEquals("Medium", text(activity, R.id.riskText));
		// The colour must match exactly, since getCurrentTextColor returns the packed ARGB int of
		// rgb(255, 160, 0).
		assertEquals(Color.rgb(255, 160, 0), ((TextView) activity.findViewById(R.id.riskText)).getCurrentTextColor());
		// Notes and the emergency numbers (" number" dropped) from countryDetails/select.
		assertEquals("Kenyan shilling (KES)", text(activity, R.id.currencyText));
		assertEquals("Nairobi", text(activity, R.id.capitalText));
		assertEquals("GMT+3", text(activity, R.id.gmtText));
		assertEquals("999", text(activity, R.id.policePhoneNoText));
		assertEquals("999", text(activity, R.id.firePhoneNoText));
		// Six risk types: the arc is shown, with the table as the alternative view.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.arcFrame).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.countryReportTableView).getVisibility());
		// The country's header image and map.
		TestServer.await(() -> ((ImageView) activity.findViewById(R.id.header_image)).getDrawable() != null
			&& ((ImageView) activity.findViewById(R.id.continent_image)).getDrawable() != null);
		// The second segment swaps them, and the choice is kept.
		((SegmentControl) activity.findViewById(R.id.accessibilitySwitch)).getSegments().get(1).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.arcFrame).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.countryReportTableView).getVisibility());
		// A fresh AppPreferences reads the stored flag, so this proves the layout choice was saved
		// and not just applied to the views.
		assertTrue(new AppPreferences(activity).isAlternativeLayout());

		// The map is centred on the country.
		GoogleMap[] map = new GoogleMap[1];
		((MapView) activity.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
		// The map callback runs on the main looper, so map[0] stays null until the looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the camera's longitude is checked, to within 0.01 degrees.
		assertEquals(37.9, map[0].getCameraPosition().target.longitude, 0.01);

		// A number asks first, then dials.
		activity.findViewById(R.id.ambulanceFrame).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The confirmation for a phone number is looked up under the fragment tag "Email", which
		// is the tag this screen registers it with.
		TravelSupport.tapOption((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Email"), "Call 999");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:999", dial.getDataString());
	}

	@Test
	public void aCountryWithNoStoredRecordClosesTheScreen() throws Exception
	{
		signInAndSync();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCountryPreview.class).putExtra("countryId", "9d2c5a61-0f3e-4b7a-8c1d-2e6f4a8b0c13");
		// Only create runs, not setup. The screen must call finish during create when no record is
		// stored for the id, so isFinishing is already true before the screen is started.
		assertTrue(Robolectric.buildActivity(ActivityCountryPreview.class, intent).create().get().isFinishing());
	}

	@Test
	public void theReportButtonLoadsTheReportPageWithTheBearerToken() throws Exception
	{
		signInAndSync();
		ActivityCountryPreview activity = open(KENYA);

		activity.findViewById(R.id.countryReport).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = activity.findViewById(R.id.container).findViewById(R.id.webview);
		TestServer.await(() -> shadowOf(page).getLastLoadedUrl() != null);

		String url = shadowOf(page).getLastLoadedUrl();
		Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
		// The URL must start with the report path, the country id and a userId parameter; the user
		// id value is not checked. The URL is the assertion message, so a failure prints it.
		assertTrue(url, url.startsWith("https://" + ServerConfig.host + "/api/country/report?countryId=" + KENYA + "&userId="));
		// The Authorization header must carry the auth code stored by SecurePreferencesManager,
		// prefixed with "Bearer ".
		assertEquals("Bearer " + new SecurePreferencesManager(activity).getAuthCode(), headers.get("Authorization"));

		// The same request gives the country's printable report.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Replaying the WebView's extra headers sends the same bearer token, so the server answers
		// as it would to the signed-in user.
		headers.forEach(connection::setRequestProperty);
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream())
		{
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The page body is the assertion message, so a failure shows what the server sent.
			assertTrue(html, html.contains("<h1>Kenya</h1>") && html.contains("Overall risk: Medium"));
		}
	}
}
