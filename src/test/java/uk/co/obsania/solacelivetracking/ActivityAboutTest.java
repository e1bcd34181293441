/*
 * Drives the About screen from its list rows into each page and back. It covers the slides page
 * and the data protection web page, a privacy notice that is downloaded, handed to a PDF viewer
 * and deleted when the viewer returns, and the version page with its store link. Each test opens
 * the screen at one row through DocsSupport and then checks the fragment shown over the list.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.DocsSupport.aboutList;
import static testsupport.DocsSupport.openAbout;
import static testsupport.DocsSupport.page;
import static testsupport.DocsSupport.tapAboutRow;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

import testsupport.DocsSupport;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest
{
	@Test
	public void aboutPagesAndTheDataProtectionPolicyOpenOverTheListAndBackOut() throws Exception
	{
		ActivityAbout about = openAbout("About Brightmoor");
		View slides = page(about, "uk.co.obsania.solacelivetracking.AboutPageFragment");
		assertEquals(about.getString(R.string.about_global_title), ((TextView) slides.findViewById(R.id.titleTextView)).getText().toString());
		// The slides page shows one indicator per slide, and the test expects three.
		assertEquals(3, ((ViewGroup) slides.findViewById(R.id.indicatorArea)).getChildCount());
		// Back removes the page, and idling the main looper lets the list come back into view.
		about.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, aboutList(about).getVisibility());

		tapAboutRow(about, "Data protection policy");
		WebView web = page(about, "uk.co.obsania.solacelivetracking.WebViewFragment").findViewById(R.id.webView);
		// The policy page is loaded from the server's base URL, which TestServer points at the
		// local stub.
		assertEquals(ServerConfig.baseUrl + "/legal/BrightmoorShieldDataProtectionPolicy.htm", shadowOf(web).getLastLoadedUrl());
		assertEquals("Data Protection Policy", about.getSupportActionBar().getTitle());
	}

	@Test
	public void thePrivacyNoticeIsFetchedAndOpenedInAViewerThenRemoved() throws Exception
	{
		// FileProvider's storage roots are built again for this test, so the shared content URI
		// points into this application's files.
		DocsSupport.freshFileProvider();
		ActivityAbout about = openAbout("Privacy notice");
		IntentForResult[] viewer = new IntentForResult[1];
		// The condition both polls for a viewer and keeps it. The one-element array gets round the
		// lambda's need for an effectively final variable.
		TestServer.await(() -> (viewer[0] = shadowOf(about).getNextStartedActivityForResult()) != null);
		Intent pdf = viewer[0].intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", pdf.getType());
		// The viewer's content URI must open and yield a real PDF, which starts with "%PDF".
		assertTrue(new String(about.getContentResolver().openInputStream(pdf.getData()).readAllBytes()).startsWith("%PDF"));

		// Reporting the viewer as finished makes the screen delete its copy of the notice and show
		// the list again.
		shadowOf(about).receiveResult(viewer[0].intent, Activity.RESULT_OK, null);
		assertFalse(new File(about.getFilesDir(), "privacy_notice.pdf").exists());
		assertEquals(View.VISIBLE, aboutList(about).getVisibility());
	}

	@Test
	public void theAppVersionIsShownUpToDateWithoutAStoreUpdate() throws Exception
	{
		ActivityAbout about = openAbout("App Version");
		View version = page(about, "uk.co.obsania.solacelivetracking.AppVersionFragment");
		assertEquals(BuildConfig.VERSION_NAME, ((TextView) version.findViewById(R.id.versionTextView)).getText().toString());
		assertEquals("Up to date!", ((TextView) version.findViewById(R.id.titleTextView)).getText().toString());
		// The store button opens the market page for this package's own id.
		version.findViewById(R.id.storeButton).performClick();
		assertEquals("market://details?id=" + about.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());
	}
}
