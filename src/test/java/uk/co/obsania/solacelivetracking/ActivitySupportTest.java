/*
 * Drives the support centre's ViewPager pages: page 0 mails the support desk, page 1 downloads the
 * user guide, page 2 opens the webinar link and page 3 reports an issue. open signs in, builds the
 * screen and jumps to a page; page looks up the fragment by the tag that FragmentPagerAdapter
 * assigns, so a page that has not been created yet yields a null fragment. Further tests check
 * that leaving before the webinar token arrives opens nothing and that the tinted button images
 * are rebuilt after recreation.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import testsupport.DocsSupport;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitySupportTest
{
	/** Signs in and opens the support centre on the given page. */
	private static ActivitySupport open(int page) throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		ActivitySupport support = Robolectric.buildActivity(ActivitySupport.class).setup().get();
		((ViewPager) support.findViewById(R.id.pageContainer)).setCurrentItem(page, false);
		shadowOf(Looper.getMainLooper()).idle();
		return support;
	}

	private static View page(ActivitySupport support, int page)
	{
		// The tag is "android:switcher:" plus the pager id, a colon and the page position.
		return support.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pageContainer + ":" + page).getView();
	}

	@Test
	public void supportPagesMailTheDeskOpenTheWebinarAndReportAnIssue() throws Exception
	{
		ActivitySupport support = open(0);
		// Four indicator views, one per page.
		assertEquals(4, ((android.view.ViewGroup) support.findViewById(R.id.indicatorArea)).getChildCount());
		page(support, 0).findViewById(R.id.buttonLayout).performClick();
		Intent mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@support-desk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The mail body ends with the signed-in user's name and their customer's name on separate
		// lines.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Anna Field\nNorthwind Logistics"));

		((ViewPager) support.findViewById(R.id.pageContainer)).setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(support.getString(R.string.page3_title), ((TextView) support.findViewById(R.id.titleText)).getText().toString());
		page(support, 2).findViewById(R.id.buttonLayout).performClick();
		// The one-element array lets the lambda store the started intent for the checks that
		// follow.
		Intent[] webinar = new Intent[1];
		TestServer.await(() -> (webinar[0] = shadowOf(support).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, webinar[0].getAction());
		// The webinar URL is built from the test server's host and carries a token query
		// parameter.
		assertTrue(webinar[0].getDataString().startsWith("https://" + TestServer.start().host() + "/webinar?token="));

		((ViewPager) support.findViewById(R.id.pageContainer)).setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		View report = page(support, 3);
		report.findViewById(R.id.buttonLayout).performClick();
		// An empty message is rejected locally with a toast, before anything is sent.
		assertEquals("Cannot send empty text.", ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.messageBody)).setText("The \"SOS\" button froze\nafter the map loaded");
		report.findViewById(R.id.buttonLayout).performClick();
		TestServer.await(() -> "Report successfully sent.".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one issue holds the text, quotes and newline included, so the message reaches
		// the server unaltered.
		assertEquals(1, TestServer.start().store.where("issues", i -> "The \"SOS\" button froze\nafter the map loaded".equals(i.get("message").getAsString())).size());
	}

	@Test
	public void leavingTheSupportCentreBeforeTheWebinarLinkComesOpensNothing() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		ActivityController<ActivitySupport> controller = Robolectric.buildActivity(ActivitySupport.class).setup();
		((ViewPager) controller.get().findViewById(R.id.pageContainer)).setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The server answers the token request only once the screen is gone.
		synchronized (TestServer.start().store)
		{
			// The click and the teardown both run while this thread holds the store's lock, so the
			// token request cannot be answered until the screen is destroyed.
			page(controller.get(), 2).findViewById(R.id.buttonLayout).performClick();
			controller.pause().stop().destroy();
		}
		// The app's tasks run one at a time, so this sign-in ends after the token request has reported.
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		// The destroyed screen must not start the viewer once the token arrives.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void theUserGuideIsDownloadedForTheCustomerAndOpened() throws Exception
	{
		DocsSupport.freshFileProvider();
		ActivitySupport support = open(1);
		page(support, 1).findViewById(R.id.buttonLayout).performClick();
		DownloadManager downloads = (DownloadManager) support.getSystemService(Context.DOWNLOAD_SERVICE);
		TestServer.await(() -> shadowOf(downloads).getRequestCount() == 1);
		DownloadManager.Request request = shadowOf(downloads).getRequest(0);
		// The guide URL is the configured one with the customer's id appended as a query
		// parameter.
		assertEquals(ServerConfig.userGuideUrl + "&customerId=5b1c2e8a-7d3f-4a6b-9c21-0e4f8a7d6b31", shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getRequestHeaders().contains(new Pair<>("Authorization", "Bearer " + new SecurePreferencesManager(support).getAuthCode())));

		// The file is written by the test under the public Downloads folder with the name the
		// screen opens, then completion is broadcast.
		File guide = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AndroidSolaceUserGuide.pdf");
		guide.getParentFile().mkdirs();
		Files.write(guide.toPath(), "%PDF-1.4 guide".getBytes());
		support.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		Intent viewer = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", viewer.getType());
		assertEquals("%PDF-1.4 guide", new String(support.getContentResolver().openInputStream(viewer.getData()).readAllBytes()));
	}

	@Test
	public void theTintedPagesAreRebuiltWhenTheScreenIsRecreated() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		ActivityController<ActivitySupport> controller = Robolectric.buildActivity(ActivitySupport.class).setup();
		((ViewPager) controller.get().findViewById(R.id.pageContainer)).setCurrentItem(3, false);
		// recreate rebuilds the activity and its fragments from saved state; controller.get() then
		// returns the new instance.
		controller.recreate();
		for (int page : new int[] {3, 0, 1}) {
			((ViewPager) controller.get().findViewById(R.id.pageContainer)).setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			// The check relies on equals comparing the filter's colour and mode: black with
			// SRC_ATOP.
			assertEquals(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP), ((ImageView) page(controller.get(), page).findViewById(R.id.buttonImage)).getColorFilter());
		}
	}
}
