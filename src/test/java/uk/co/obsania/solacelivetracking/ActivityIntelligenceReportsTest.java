/*
 * Opens the reports screen with a blog post in its intent, checks that the post's link opens at
 * once, then checks what the screen lists for each segment and the link the first row of each
 * opens.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalverex.android.segmentControl.SegmentControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.model.WordPressNotification;

@RunWith(RobolectricTestRunner.class)
public class ActivityIntelligenceReportsTest
{
	private static String firstTitle(RecyclerView list)
	{
		// Lets pending main-thread work run so the list has laid out its rows; if no row is bound
		// yet, getChildAt(0) gives null and the read throws.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) list.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString();
	}

	@Test
	public void newsFromTheBlogAndReportsFromTheServerOpenTheirLinks() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		Intent pushed = new Intent(RuntimeEnvironment.getApplication(), ActivityIntelligenceReports.class)
				.putExtra("com.solaceglobal.post", new WordPressNotification(4102, "https://www.blog-site.example/2024/kenya-elections"));
		ActivityIntelligenceReports activity = Robolectric.buildActivity(ActivityIntelligenceReports.class, pushed).setup().get();
		// The pushed post is opened at once.
		assertEquals("https://www.blog-site.example/2024/kenya-elections", shadowOf(activity).getNextStartedActivity().getDataString());

		RecyclerView list = activity.findViewById(R.id.recyclerView);
		// The list loads asynchronously, so the test waits for rows before counting them.
		TestServer.await(() -> list.getAdapter().getItemCount() > 0);
		// Published posts only, newest first.
		assertEquals(3, list.getAdapter().getItemCount());
		assertEquals("Lagos port security update", firstTitle(list));
		list.getChildAt(0).performClick();
		assertEquals("https://www.blog-site.example/2024/lagos-port", shadowOf(activity).getNextStartedActivity().getDataString());

		((SegmentControl) activity.findViewById(R.id.segmentControl)).setSelectedIndex(1);
		TestServer.await(() -> list.getAdapter().getItemCount() > 0);
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals("West Africa monthly outlook", firstTitle(list));
		list.getChildAt(0).performClick();
		assertEquals("https://www.blog-site.example/reports/west-africa", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
