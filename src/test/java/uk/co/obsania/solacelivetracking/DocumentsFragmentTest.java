/*
 * Exercises the documents list and the upload screen against the test server under Robolectric.
 * The first test lists a user's document, opens it through DownloadManager and the FileProvider,
 * uploads a picked PDF with a title, feeds the upload's result back so the list is fetched again,
 * and deletes the new entry. The second test shows that an upload with no title is refused with
 * nothing stored. The third marks a server document as still being scanned, then checks that
 * Delete is not offered to a plain user and View starts no download; the mark is reset in finally
 * because the server store is shared.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.DocsSupport.choose;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import testsupport.DocsSupport;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.fileProvider.GenericFileProvider;

@RunWith(RobolectricTestRunner.class)
public class DocumentsFragmentTest
{
	/**
	 * Idling the main looper lets the RecyclerView bind its rows before the child at the position
	 * is read.
	 */
	private static String title(RecyclerView grid, int position)
	{
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) grid.getChildAt(position).findViewById(R.id.title)).getText().toString();
	}

	/** Picks a PDF in the system's document picker that the upload screen opens. */
	private static void pick(ActivityDocumentUpload upload) throws Exception
	{
		upload.findViewById(R.id.addFileButton).performClick();
		IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
		// The upload screen wraps its ACTION_OPEN_DOCUMENT request in another intent, and the
		// picker intent is read from its EXTRA_INTENT.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// The mapping lets the picked file's extension resolve to application/pdf; the stored name
		// below then ends in ".pdf".
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		File picked = new File(upload.getFilesDir(), "visa.pdf");
		Files.write(picked.toPath(), "%PDF-1.4 visa".getBytes());
		// The picker's answer is a FileProvider uri for the file just written, so the screen reads
		// real bytes through the content resolver.
		shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(FileProvider.getUriForFile(upload, GenericFileProvider.getAuthority(upload), picked)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myDocumentsAreListedOpenedUploadedAndDeleted() throws Exception
	{
		DocsSupport.freshFileProvider();
		TestServer.signIn("ben.okafor@example.com", "Secur3Pass");
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		home.onItemClick("documents");
		shadowOf(Looper.getMainLooper()).idle();
		DocumentsFragment documents = (DocumentsFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
		RecyclerView grid = documents.getView().findViewById(R.id.recyclerView);
		// The adapter is set only after the list arrives from the server, so the wait checks it
		// for null before counting rows.
		TestServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
		assertEquals("passport.pdf", title(grid, 0));

		// View: downloaded with the user's token, then handed to a viewer through the FileProvider.
		grid.getChildAt(0).findViewById(R.id.title).performClick();
		choose(home, "View");
		DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
		TestServer.await(() -> shadowOf(downloads).getRequestCount() == 1);
		DownloadManager.Request request = shadowOf(downloads).getRequest(0);
		// Other users also own a "passport.pdf", so the id prefix selects the one belonging to the
		// signed-in user before its server id is read.
		String passport = TestServer.start().store.where("documents", d -> "passport.pdf".equals(d.get("customerFileName").getAsString())
				&& d.get("userId").getAsString().startsWith("7a8b")).get(0).get("customerFileId").getAsString();
		assertEquals(ServerConfig.documentUrl + passport, shadowOf(request).getUri().toString());
		// The download must carry the current access token as a Bearer Authorization header.
		assertTrue(shadowOf(request).getRequestHeaders().contains(new Pair<>("Authorization", "Bearer " + new SecurePreferencesManager(home).getAuthCode())));
		// The download is finished by hand: the file is written to the public Downloads folder and
		// the completion broadcast is sent, which makes the screen hand the file to a viewer.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "passport.pdf");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "%PDF-1.4".getBytes());
		home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		// The viewer intent is wrapped in a chooser, so the real one is read from EXTRA_INTENT.
		Intent viewer = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", viewer.getType());
		// Reading the viewer's uri through the content resolver returns the bytes written above,
		// showing that the FileProvider points at the downloaded file.
		assertEquals("%PDF-1.4", new String(home.getContentResolver().openInputStream(viewer.getData()).readAllBytes()));

		// Upload: pick a file, give it a title, send it; the list is fetched again on return.
		documents.getView().findViewById(R.id.uploadButton).performClick();
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		ActivityDocumentUpload upload = Robolectric.buildActivity(ActivityDocumentUpload.class, started.intent).setup().get();
		pick(upload);
		((EditText) upload.findViewById(R.id.titleEditText)).setText("Visa");
		((EditText) upload.findViewById(R.id.descriptionEditText)).setText("Work visa");
		upload.findViewById(R.id.uploadButton).performClick();
		TestServer.await(upload::isFinishing);
		JsonObject stored = TestServer.start().store.find("documents", "customerFileTitle", "Visa");
		assertEquals("Work visa", stored.get("customerFileDescription").getAsString());
		// The stored name is the title plus the picked file's extension: "Visa" and visa.pdf give
		// "Visa.pdf".
		assertEquals("Visa.pdf", stored.get("customerFileName").getAsString());
		assertEquals("%PDF-1.4 visa", new String(Base64.getDecoder().decode(stored.get("base64").getAsString())));
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		// The upload activity was built on its own, so its result is handed to the home activity
		// by hand; that result is what makes the list load again.
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
		TestServer.await(() -> grid.getAdapter().getItemCount() == 2);
		// The new document appears first, ahead of the older passport.
		assertEquals("Visa.pdf", title(grid, 0));

		// Delete (administrators only): gone on the server and from the list.
		grid.getChildAt(0).findViewById(R.id.title).performClick();
		choose(home, "Delete");
		TestServer.await(() -> grid.getAdapter().getItemCount() == 1);
		// find returns null once the entry is gone from the server store.
		assertEquals(null, TestServer.start().store.find("documents", "customerFileTitle", "Visa"));
		assertEquals("passport.pdf", title(grid, 0));
	}

	@Test
	public void aDocumentWithoutATitleIsNotUploaded() throws Exception
	{
		DocsSupport.freshFileProvider();
		TestServer.signIn("ben.okafor@example.com", "Secur3Pass");
		ActivityDocumentUpload upload = Robolectric.buildActivity(ActivityDocumentUpload.class).setup().get();
		pick(upload);
		// The count is taken after the pick, so only the upload click could change it.
		int stored = TestServer.start().store.list("documents").size();
		upload.findViewById(R.id.uploadButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Cannot send with empty file name", ((TextView) upload.findViewById(R.id.errorMessageTextView)).getText().toString());
		// The screen stays open with the error shown, so the user can add a title and try again.
		assertFalse(upload.isFinishing());
		assertEquals(stored, TestServer.start().store.list("documents").size());
	}

	@Test
	public void aUserMayNotDeleteAndAFileStillBeingScannedIsNotDownloaded() throws Exception
	{
		TestServer.signIn("anna.field@example.com", "Passw0rd!");
		// The server record is changed in place, so the finally block sets it back to "Clean" even
		// if an assertion fails.
		JsonObject passport = TestServer.start().store.where("documents", d -> "passport.pdf".equals(d.get("customerFileName").getAsString())
				&& d.get("userId").getAsString().startsWith("6f9a")).get(0);
		passport.addProperty("defenderStatus", "Pending");
		try
		{
			ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
			home.onItemClick("documents");
			shadowOf(Looper.getMainLooper()).idle();
			RecyclerView grid = home.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.recyclerView);
			// The wait is for three documents, counted in the grid's adapter.
			TestServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(DocsSupport.tap(grid, "passport.pdf"));
			shadowOf(Looper.getMainLooper()).idle();
			// tap returns false when no Delete option is found in the action sheet, so the option
			// is not offered to this user.
			assertFalse(DocsSupport.tap(DocsSupport.page(home, "com.solaceglobal.actionSheetFragment"), "Delete"));
			choose(home, "View");
			TestServer.await(() -> "File is still being scanned by Defender. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
			// The toast alone is shown, and DownloadManager receives no request.
			assertEquals(0, shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		}
		finally
		{
			passport.addProperty("defenderStatus", "Clean");
		}
	}
}
