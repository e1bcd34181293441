/*
 * Checks the phrasebook screen without signing in: the list is built from the bundled phrase and
 * language JSON, each row pairs an English phrase with its French form, and tapping a row shows it
 * in fragmentContainer. The translate button opens the app's store page until the package manager
 * reports a launchable activity for that package, and then launches the app itself.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityTranslationsTest
{
	private static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void thePhrasebookListsTheBundledPhrasesShowsOneAndOffersTheTranslateApp()
	{
		ActivityController<ActivityTranslations> controller = Robolectric.buildActivity(ActivityTranslations.class).setup();
		ActivityTranslations activity = controller.get();
		RecyclerView list = activity.findViewById(R.id.recyclerView);
		// The adapter is set asynchronously, so the layout waits for it.
		TestServer.await(() -> list.getAdapter() != null);
		// An explicit measure and layout makes the list create rows; otherwise getChildAt would
		// return null.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		shadowOf(Looper.getMainLooper()).idle();

		// The phrases of translations.json, under the language names of language.json.
		assertEquals(6, list.getAdapter().getItemCount());
		// The second row, index 1, holds the phrase checked below.
		View row = list.getChildAt(1);
		assertEquals("English", text(row, R.id.topTitleTextView));
		assertEquals("I need a doctor", text(row, R.id.topContentTextView));
		assertEquals("French", text(row, R.id.bottomTitleTextView));
		assertEquals("J'ai besoin d'un médecin", text(row, R.id.bottomContentTextView));

		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View detail = activity.findViewById(R.id.fragmentContainer);
		assertEquals("J'ai besoin d'un médecin", text(detail, R.id.bottomContentTextView));

		// Without the Translate app: its store page.
		TextView translate = activity.findViewById(R.id.googleTranslate);
		assertEquals("Download Google Translate", translate.getText().toString());
		translate.performClick();
		// Without the app, the button opens the market URI for its package.
		assertEquals("market://details?id=com.google.android.apps.translate", shadowOf(activity).getNextStartedActivity().getDataString());

		// With it installed, the app itself.
		ComponentName app = new ComponentName("com.google.android.apps.translate", "com.google.android.apps.translate.TranslateActivity");
		// Registering the activity and a MAIN/LAUNCHER filter lets the package manager resolve a
		// launch intent for the package.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, launcher);
		// The label changes only after pause and resume, so that cycle is what makes the screen
		// see the new app.
		controller.pause().resume();
		assertEquals("Open Google Translate", translate.getText().toString());
		translate.performClick();
		// The launched intent targets the registered component.
		assertEquals(app, shadowOf(activity).getNextStartedActivity().getComponent());
	}
}
