/*
 * Drives the country reports list under Robolectric. It signs in to the test server, runs the app,
 * country and country filter sync tasks in that order, and opens ActivityHome's countryReports
 * item. It then lays out the RecyclerView and checks the row names, Kenya's risk colour and tap
 * note, and the intent that a row tap starts.
 */
package app.ticks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sync.AppSyncTask;
import app.sync.CountryFilterTask;
import app.sync.CountrySyncTask;

import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.ActivityCountryPreview;
import uk.co.obsania.solacelivetracking.ActivityHome;
import uk.co.obsania.solacelivetracking.R;

@RunWith(RobolectricTestRunner.class)
public class CountryReportAdapterTest
{
	@Test
	public void theCountriesActionListsCountriesWithTheirRiskAndOpensOne() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		// A null from call is what each task returns on success, so any reported failure stops the
		// test here, before the screen is built.
		assertNull(new AppSyncTask(RuntimeEnvironment.getApplication()).call());
		assertNull(new CountrySyncTask(RuntimeEnvironment.getApplication()).call());
		assertNull(new CountryFilterTask(RuntimeEnvironment.getApplication()).call());

		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		home.onItemClick("countryReports");
		RecyclerView list = home.findViewById(R.id.listRecyclerView);
		// Idling the main looper runs the posted adapter work. The explicit 1080x4000 measure and
		// layout then give the list room to bind a child for every row, so getChildCount covers
		// all eight countries.
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);

		assertEquals(View.VISIBLE, list.getVisibility());
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString());
		// The rows come out in alphabetical order by country name.
		assertEquals(List.of("Brazil", "France", "Japan", "Kenya", "Mexico", "Nigeria", "United Arab Emirates", "United Kingdom"), names);

		// Kenya's circle takes the colour of its risk (Medium, amber); a tap on it names the risk.
		ViewGroup kenya = (ViewGroup) list.getChildAt(3);
		// Index 3 is Kenya in the name list checked just above.
		GradientDrawable circle = (GradientDrawable) kenya.findViewById(R.id.circleView).getBackground();
		assertEquals(Color.rgb(255, 160, 0), circle.getColor().getDefaultColor());
		kenya.findViewById(R.id.circleViewContainer).performClick();
		// The test finds the risk note as the row's last child once the circle's container has
		// been clicked.
		TextView note = (TextView) kenya.getChildAt(kenya.getChildCount() - 1);
		assertEquals("Medium", note.getText().toString());

		// A click on the row itself, not on the circle, starts ActivityCountryPreview with the
		// country's id in the "countryId" extra. shadowOf(home) records that intent instead of
		// launching the activity.
		kenya.performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(ActivityCountryPreview.class.getName(), opened.getComponent().getClassName());
		assertEquals("0b1f7e9a-6f5f-4256-959f-8247f222f906", opened.getStringExtra("countryId"));
	}
}
