/*
 * Drives the contacts screen against the test server and checks its first row, the row count, and
 * the dial and email choices that row offers. Sign-in and the phone-number-types sync run before
 * the screen is built, because the rows show typed labels such as "Work:" and "Mobile:". The test
 * then waits for the list adapter and forces a layout so the first row exists as a view. It reads
 * that row's lines through lines and taps the row twice, once for each option.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sync.PhoneNumberTypesTask;
import testsupport.TestServer;
import testsupport.TravelSupport;

@RunWith(RobolectricTestRunner.class)
public class ActivityContactsTest
{
	/**
	 * Collects the text of one contact row in child order. A direct TextView gives its own text,
	 * and a nested ViewGroup is read through its second child, so each such group must hold a
	 * TextView at index 1 or the cast fails. Other child types are skipped.
	 */
	private static List<String> lines(View row)
	{
		List<String> lines = new ArrayList<>();
		ViewGroup cell = row.findViewById(R.id.linearLayout);
		for (int i = 0; i < cell.getChildCount(); i++)
		{
			View child = cell.getChildAt(i);
			if (child instanceof TextView)
				lines.add(((TextView) child).getText().toString());
			else if (child instanceof ViewGroup)
				lines.add(((TextView) ((ViewGroup) child).getChildAt(1)).getText().toString());
		}
		return lines;
	}

	@Test
	public void theCustomersContactsAreFetchedListedAndCalledOrMailed() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		assertNull(new PhoneNumberTypesTask(RuntimeEnvironment.getApplication()).call());

		ActivityContacts activity = Robolectric.buildActivity(ActivityContacts.class).setup().get();
		RecyclerView list = activity.findViewById(R.id.recyclerView);
		// The adapter is set only once the contacts have arrived, so waiting on it keeps the test
		// from reading an empty RecyclerView.
		TestServer.await(() -> list.getAdapter() != null);
		// Without an explicit measure and layout, the RecyclerView has no child views under
		// Robolectric, and getChildAt(0) below would return null.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of("Security Operations Centre", "24/7 security support", "Work: +44 7700 900500", "Mobile: +44 7700 900501",
				"soc@northwind.example"), lines(list.getChildAt(0)));
		// Only the first row's content is checked line by line; the other rows are counted but not
		// read.
		assertEquals(3, list.getAdapter().getItemCount());

		list.getChildAt(0).findViewById(R.id.linearLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TravelSupport.tapOption((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog"), "Call Mobile: +44 7700 900501");
		// getNextStartedActivity removes the intent it returns, so the email tap below is checked
		// against its own intent and not this one.
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+447700900501", dial.getDataString());

		list.getChildAt(0).findViewById(R.id.linearLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TravelSupport.tapOption((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog"), "Email: soc@northwind.example");
		// The email choice starts an intent that wraps the real send intent in its EXTRA_INTENT
		// extra, so that inner intent is the one checked.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("soc@northwind.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
