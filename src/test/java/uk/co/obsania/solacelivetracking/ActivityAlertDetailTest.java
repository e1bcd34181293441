/*
 * Tests the alert detail screen for a synced alert and for a pushed alert. For the synced alert,
 * its two media are listed, the first is queued with DownloadManager, and the completion broadcast
 * hands a content URI to a PDF viewer. The same alert is then deleted locally and opened again
 * with the sync extra, so the screen must fetch it with its media before showing title, country,
 * risk colour, link and map. A second test cuts the network and checks the message shown for an
 * alert that cannot be fetched.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalverex.android.view.LoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.model.Alert2;
import app.model.Media2;
import io.realm.Realm;
import testsupport.SettingsSupport;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.db.SolaceDB;

@RunWith(RobolectricTestRunner.class)
public class ActivityAlertDetailTest
{
	/**
	 * The id of a seeded Lagos alert, used both to open the screen and to delete its local copy.
	 */
	private static final String LAGOS = "2292fd11-a635-582f-9f55-7a60242f49a8";

	@Test
	public void aSyncedAlertDownloadsItsMediaAndAPushedAlertIsFetchedShownOnItsMapWithLinkAndWayHome() throws Exception
	{
		SettingsSupport.signInAndSync("anna.field@example.com", "Passw0rd!");
		// FileProvider caches its roots for the JVM: this test's storage is set up afresh.
		testsupport.DocsSupport.freshFileProvider();
		// Location permission and mounted external storage are set here because the map and the
		// download use them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// Opened from the alerts feed: the sync kept both media of the alert beside the premises' attachments.
		ActivityAlertDetail activity = Robolectric.buildActivity(ActivityAlertDetail.class, new Intent(RuntimeEnvironment.getApplication(),
				ActivityAlertDetail.class).putExtra("com.solaceglobal.alertId", LAGOS)).setup().get();
		try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
		{
			// The sync must already have stored this media entry before the screen is asked to
			// download anything.
			assertTrue(realm.where(Media2.class).equalTo("url", "7a8b9c0d-1e2f-4a3b-8c4d-6e7f8091a2b3").findFirst() != null);
		}

		// Media: the first of the two (by name) is downloaded and then offered to a viewer.
		activity.findViewById(R.id.fab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The media dialog lists both of the alert's files. Its positive button starts the first
		// download.
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MessageDialog");
		assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) dialog.getDialog().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
		((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// The queued request asks for the media id appended to the server's file download URL.
		assertEquals(ServerConfig.fileDownloadUrl + "5638cd28-9494-5656-aad4-a165efc2fdc0",
				shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		// DownloadManager never finishes on its own here, so the completion broadcast is sent by
		// hand to trigger the viewer.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		// The started intent is a chooser, so the viewer intent is taken from its EXTRA_INTENT.
		Intent viewer = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("content", viewer.getData().getScheme());
		assertEquals("application/pdf", viewer.getType());

		// Pushed when not stored: the alert is fetched with its media.
		try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
		{
			// Both the alert and its media are removed, so the next screen can only show them
			// after fetching them from the server.
			realm.executeTransaction(r -> {
				r.where(Alert2.class).equalTo("alertId", LAGOS).findAll().deleteAllFromRealm();
				r.where(Media2.class).equalTo("alertId", LAGOS).findAll().deleteAllFromRealm();
			});
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAlertDetail.class)
				.putExtra("com.solaceglobal.alertId", LAGOS)
				.putExtra("com.solaceglobal.sync", true);
		activity = Robolectric.buildActivity(ActivityAlertDetail.class, intent).setup().get();
		TextView title = activity.findViewById(R.id.titleTextView);
		// The title is filled only when the fetch returns, so the test waits for it before reading
		// the fields.
		TestServer.await(() -> title.getText().length() > 0);

		assertEquals("Armed robbery near Lagos port", title.getText().toString());
		assertEquals("Nigeria", ((TextView) activity.findViewById(R.id.countryTextView)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.detailsTextView)).getText().toString().endsWith("Crime"));
		// The risk (High) gives the colour.
		assertEquals(Color.rgb(229, 57, 53), ((ColorDrawable) activity.findViewById(R.id.countryContainerView).getBackground()).getColor());
		try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
		{
			// The fetched alert is stored flagged as intelligence.
			assertTrue(realm.where(Alert2.class).equalTo("alertId", LAGOS).findFirst().isIntelligenceAlert());
		}

		// The external link opens in the browser.
		title.performClick();
		assertEquals("https://www.blog-site.example/2024/lagos-port", shadowOf(activity).getNextStartedActivity().getDataString());

		// A visible media button shows that the fetch also brought back the alert's media.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());

		// A tap on the map goes home, zoomed to the alert.
		View map = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap on the map view.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
		assertEquals(LAGOS, home.getStringExtra("com.solaceglobal.activityHome.zoomAlert"));
		// Going home also finishes the detail screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineAPushedAlertThatIsNotStoredShowsWhyItCannotLoad() throws Exception
	{
		// This test only signs in and skips the sync, so no alert is stored locally.
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the app treat the device as offline before it tries the fetch.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAlertDetail.class)
				.putExtra("com.solaceglobal.alertId", "00000000-0000-0000-0000-000000000000")
				.putExtra("com.solaceglobal.sync", true);
		ActivityAlertDetail activity = Robolectric.buildActivity(ActivityAlertDetail.class, intent).setup().get();

		// The loading view shows the reason, and the title stays empty because nothing was loaded.
		assertEquals("Failed to sync alert: not connected to the internet",
				((LoadingView) activity.findViewById(R.id.loadingView)).getTextView().getText().toString());
		assertEquals("", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
	}
}
