/*
 * Follows the important-contacts feature from the home menu. Opening Documents stores the customer
 * file records, and Important contacts then lists the contacts from that file. Tapping a contact
 * offers its options in a dialog. A phone option starts a call, and a file option queues a
 * download from the customer file URL after a confirmation. The call permission and mounted
 * external storage are set first so both actions can go ahead.
 */
package uk.co.obsania.solacelivetracking.bespoke.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SettingsSupport.stored;
import static testsupport.TravelSupport.tapOption;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.model.CustomerFileRecord;
import testsupport.DocsSupport;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.ActivityHome;
import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.ServerConfig;

@RunWith(RobolectricTestRunner.class)
public class ActivityImportantContactsTest
{
	@Test
	public void theCustomersContactFileIsFetchedListedAndItsContactsCalledOrTheirFileDownloaded() throws Exception
	{
		TestServer.signIn("erin.shaw@example.com", "Basic123!");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// Erin's Documents button stores her documents, which name the file; then her Important
		// contacts button opens the list.
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		View menu = home.findViewById(R.id.customGridView);
		assertTrue(DocsSupport.tap(menu, "Documents"));
		// Two stored records mark the documents fetch as done; the contacts screen reads the file
		// they name.
		TestServer.await(() -> stored(CustomerFileRecord.class) == 2);
		assertTrue(DocsSupport.tap(menu, "Important contacts"));
		// The home screen starts the contacts screen by intent, which is read from the shadow and
		// built into a live activity.
		ActivityImportantContacts activity = Robolectric.buildActivity(ActivityImportantContacts.class, shadowOf(home).getNextStartedActivity()).setup().get();
		RecyclerView list = activity.findViewById(R.id.recyclerView);
		TestServer.await(() -> list.getAdapter() != null);
		// Children are only created on layout, so the list is measured and laid out at 1080 by
		// 1920 before they are read.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		shadowOf(Looper.getMainLooper()).idle();

		// The entry without any way to reach it is left out.
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString());
		assertEquals(List.of("Harbour Assistance Line", "Port Health Office", "Safety card"), names);

		list.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The option label shows the number with spaces; the call intent holds it as a tel URI
		// without them.
		tapOption((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog"), "Call UK: +44 7700 900610");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+447700900610", call.getDataString());

		// The attached PDF is downloaded (after a confirmation) from the customer file handler.
		list.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tapOption((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog"), "File: harbour-safety-card.pdf");
		// The confirmation is a separate dialog fragment, and its positive button starts the
		// download.
		DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
		((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download URI is the customer file URL with the file's id appended.
		assertEquals(ServerConfig.customerFileUrl + "f3881ada-5182-56ca-90eb-22e68f038688", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
	}
}
