/*
 * Tests the alerts feed after a sign-in and sync. Selecting the intelligence segment lists the
 * server's alerts newest first, and search text narrows that segment by country or category.
 * Tapping a row opens the detail screen for that alert's id.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalverex.android.search.SearchView;
import com.jalverex.android.segmentControl.SegmentControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.SettingsSupport;

@RunWith(RobolectricTestRunner.class)
public class ActivityAlertTest
{
	/**
	 * Idles the main looper first so the adapter's latest list is laid out. Only rows attached as
	 * children are read, in screen order.
	 */
	private static List<String> rowTitles(RecyclerView list)
	{
		shadowOf(Looper.getMainLooper()).idle();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.descriptionTextView)).getText().toString());
		return titles;
	}

	@Test
	public void theFeedListsAlertsNewestFirstBySegmentAndSearchAndOpensOne() throws Exception
	{
		SettingsSupport.signInAndSync("anna.field@example.com", "Passw0rd!");

		ActivityAlert activity = Robolectric.buildActivity(ActivityAlert.class).setup().get();
		RecyclerView list = (RecyclerView) ((FrameLayout) activity.findViewById(R.id.container)).getChildAt(0);
		SegmentControl segments = activity.findViewById(R.id.segmentControl);

		// Intelligence: the server's alerts, newest start date first.
		segments.setSelectedIndex(1);
		List<String> intelligence = rowTitles(list);
		assertEquals("Armed robbery near Lagos port", intelligence.get(0));
		assertEquals("Heat advisory in Dubai", intelligence.get(1));

		// A country or category name narrows the selected segment.
		((SearchView) activity.findViewById(R.id.searchView)).setText("nigeria");
		// "nigeria" matches by country and in any letter case, and keeps two alerts.
		assertEquals(List.of("Armed robbery near Lagos port", "Suspicious approach in the Gulf of Guinea"), rowTitles(list));
		((SearchView) activity.findViewById(R.id.searchView)).setText("pirac");
		// The partial "pirac" matches a category, leaving one alert.
		assertEquals(List.of("Suspicious approach in the Gulf of Guinea"), rowTitles(list));

		// The first remaining row is the Gulf of Guinea alert, so its id is the one passed to the
		// detail screen.
		list.getChildAt(0).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityAlertDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals("9b09f651-1038-5e61-aa75-b2c2ae8365b2", opened.getStringExtra("com.solaceglobal.alertId"));
	}
}
