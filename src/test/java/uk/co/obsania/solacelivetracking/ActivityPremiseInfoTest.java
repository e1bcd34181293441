/*
 * Opens the premise info screen in its users, contacts and documents modes, each reached through
 * the home map's premise pop-up actions. open signs in, runs the premises sync inline, calls a
 * home action and builds the info screen from the intent home started, so every test gets the
 * extras the home screen really sets. The tests tap rows, pick dialog options through choose, and
 * check the dial, send and viewer intents or the DownloadManager request that result. The document
 * test deletes a media record on the test server and puts it back in finally when it is missing.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.DocsSupport.choose;
import static testsupport.DocsSupport.freshFileProvider;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import app.model.PremiseContact2;
import app.sync.PremisesSyncTask;
import io.realm.Realm;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.db.SolaceDB;

@RunWith(RobolectricTestRunner.class)
public class ActivityPremiseInfoTest
{
	/**
	 * The premise whose users, contacts and documents both tests open.
	 */
	private static final String LONDON = "7a8b9c0d-1e2f-4a3b-8c4d-6e7f8091a2b3";

	/** Signs the administrator in, syncs the premises and follows a premise pop-up action of the home map. */
	private static ActivityPremiseInfo open(Consumer<ActivityHome> action) throws Exception
	{
		TestServer.signIn("ben.okafor@example.com", "Secur3Pass");
		// The sync runs on this thread and must return null, so the premises are in Realm before
		// the home screen's action looks one up.
		assertNull(new PremisesSyncTask(RuntimeEnvironment.getApplication()).call());
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		action.accept(home);
		// getNextStartedActivity consumes the intent started by the action; building the screen
		// from it keeps the type and premise extras.
		return Robolectric.buildActivity(ActivityPremiseInfo.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	static View row(FragmentActivity activity, int list, int position)
	{
		// Idling the main looper lets posted adapter updates bind rows; position is a child index,
		// so only laid-out rows can be reached.
		shadowOf(Looper.getMainLooper()).idle();
		return ((RecyclerView) activity.findViewById(list)).getChildAt(position);
	}

	@Test
	public void usersAndContactsOfAPremiseAreCalledOrEmailed() throws Exception
	{
		ActivityPremiseInfo users = open(home -> home.showPremiseUsers(LONDON));
		assertEquals("Users", users.getSupportActionBar().getTitle());
		View anna = row(users, R.id.recyclerView, 0);
		assertEquals("anna.field@example.com", ((TextView) anna.findViewById(R.id.userEmailTextView)).getText().toString());
		anna.performClick();
		choose(users, "Phone: ");
		// Picking the phone option must start an intent whose data is a tel: URI built from the
		// user's number.
		assertEquals("tel:+447700900301", shadowOf(users).getNextStartedActivity().getDataString());

		// A contact without a phone number offers only the e-mail, which must still send an e-mail.
		try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
		{
			// With the phone number cleared, the contact's dialog can offer only the e-mail
			// option.
			realm.executeTransaction(r -> r.where(PremiseContact2.class).equalTo("contactName", "Reception").findFirst().setPhoneNumber(null));
		}
		// The users intent is reused with its type extra overridden, so the same premise is shown
		// in contact mode; the key and value are both the class name plus a suffix.
		ActivityPremiseInfo contacts = Robolectric.buildActivity(ActivityPremiseInfo.class,
				new Intent(users.getIntent()).putExtra(ActivityPremiseInfo.class.getName() + ".type", ActivityPremiseInfo.class.getName() + ".type_contact")).setup().get();
		assertEquals("Contacts", contacts.getSupportActionBar().getTitle());
		View reception = row(contacts, R.id.recyclerView, 0);
		assertEquals("Reception", ((TextView) reception.findViewById(R.id.contactNameTextView)).getText().toString());
		reception.performClick();
		choose(contacts, "Email: ");
		// The started intent wraps the send intent in EXTRA_INTENT, so the real mail intent is
		// read from there.
		Intent mail = shadowOf(contacts).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("reception@northwind.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void premiseDocumentsAreDownloadedOpenedAndDeleted() throws Exception
	{
		freshFileProvider();
		ActivityPremiseInfo documents = open(home -> home.showPremiseAttachments(LONDON));
		assertEquals("Documents", documents.getSupportActionBar().getTitle());
		assertEquals("Visitor guide", ((TextView) row(documents, R.id.linkRecyclerView, 0).findViewById(R.id.title)).getText().toString());

		// View: the file is fetched with the user's token, then handed to a viewer through the FileProvider.
		row(documents, R.id.documentRecyclerView, 0).findViewById(R.id.title).performClick();
		choose(documents, "View");
		// The download is enqueued off the main thread, hence the wait for exactly one request.
		TestServer.await(() -> shadowOf((DownloadManager) documents.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount() == 1);
		DownloadManager.Request request = shadowOf((DownloadManager) documents.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
		assertEquals(ServerConfig.legacyFileDownloadUrl + "2b4a773e-b4f5-5563-93e9-0b6bde2567eb", shadowOf(request).getUri().toString());
		// The request must carry a Bearer header made from the auth code held in
		// SecurePreferencesManager.
		assertTrue(shadowOf(request).getRequestHeaders().contains(new Pair<>("Authorization", "Bearer " + new SecurePreferencesManager(documents).getAuthCode())));
		// The test writes the downloaded file itself under the public Downloads folder and then
		// broadcasts completion, which makes the screen open it.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "floor-plan.pdf");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "%PDF-1.4".getBytes());
		documents.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		Intent viewer = shadowOf(documents).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", viewer.getType());
		// Reading through the content resolver proves the viewer's URI points at the file just
		// written.
		assertEquals("%PDF-1.4", new String(documents.getContentResolver().openInputStream(viewer.getData()).readAllBytes()));

		// Delete (administrators only): gone on the server and from the premise's list, which keeps the other file.
		JsonObject media = TestServer.start().store.find("media", "mediaId", "2b4a773e-b4f5-5563-93e9-0b6bde2567eb");
		try
		{
			row(documents, R.id.documentRecyclerView, 0).findViewById(R.id.title).performClick();
			choose(documents, "Delete");
			RecyclerView list = documents.findViewById(R.id.documentRecyclerView);
			// The list drops to one item only after the server confirms the delete.
			TestServer.await(() -> list.getAdapter().getItemCount() == 1);
			assertFalse(TestServer.start().store.list("media").contains(media));
			assertEquals("evacuation.png", ((TextView) row(documents, R.id.documentRecyclerView, 0).findViewById(R.id.title)).getText().toString());
		}
		finally
		{
			// It is re-added only when absent, so a failure before the delete does not leave a
			// duplicate.
			if (!TestServer.start().store.list("media").contains(media))
				TestServer.start().store.list("media").add(media);
		}
	}
}
