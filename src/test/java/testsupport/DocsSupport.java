package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import uk.co.obsania.solacelivetracking.ActivityAbout;
import uk.co.obsania.solacelivetracking.R;

/** Helpers shared by the premise, document, support and about tests. */
public final class DocsSupport
{
	private DocsSupport()
	{
	}

	/**
	 * FileProvider keeps the folders it serves in a static cache, so a JVM that runs several tests
	 * would keep the first test's folders; each test that opens files starts it afresh. Robolectric
	 * keeps the public folders (Download) outside its external storage root; as on a device, the
	 * root is set to hold them.
	 */
	public static void freshFileProvider() throws Exception
	{
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
	}

	/** Taps the first text under root that starts with the given text (or the row holding it). */
	public static boolean tap(View root, String text)
	{
		if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text))
		{
			View view = root;
			while (!view.hasOnClickListeners() && view.getParent() instanceof View)
				view = (View) view.getParent();
			return view.performClick();
		}
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (tap(((ViewGroup) root).getChildAt(i), text))
					return true;
		return false;
	}

	/** Picks an option of the action sheet a row opened. */
	public static void choose(FragmentActivity activity, String option)
	{
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("com.solaceglobal.actionSheetFragment");
		Assert.assertTrue(option, tap(sheet.getView(), option));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view of the fragment shown under the tag. */
	public static View page(FragmentActivity activity, String tag)
	{
		return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Signs in, opens About and taps one of its rows. */
	public static ActivityAbout openAbout(String row) throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
		tapAboutRow(about, row);
		return about;
	}

	/** The About list. */
	public static ListView aboutList(ActivityAbout about)
	{
		return (ListView) ((ViewGroup) about.findViewById(R.id.container)).getChildAt(0);
	}

	/** Taps a row of the About list, wherever it is scrolled. */
	public static void tapAboutRow(ActivityAbout about, String title)
	{
		ListView list = aboutList(about);
		boolean tapped = false;
		for (int i = 0; i < list.getAdapter().getCount() && !tapped; i++)
			tapped = tap(list.getAdapter().getView(i, null, list), title);
		Assert.assertTrue(title, tapped);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
