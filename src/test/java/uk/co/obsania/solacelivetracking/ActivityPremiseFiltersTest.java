/*
 * Drives the premise filter screen against the test server after a sign-in and sync: it checks
 * every group, unchecks the row reading "Offices", backs out, and waits until the server user's
 * map "premiseGroups" filter holds only the single remaining premise. It then confirms that the
 * local Realm holds that same premise as its only IdentifierRecord and that the screen finishes.
 * The server user's JSON is deep-copied before anything is sent and restored in the finally block,
 * so an assertion failure still leaves the server as the next test expects it.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static testsupport.SettingsSupport.BEN;
import static testsupport.SettingsSupport.BEN_PASSWORD;
import static testsupport.SettingsSupport.restore;
import static testsupport.SettingsSupport.serverFilter;
import static testsupport.SettingsSupport.serverUser;
import static testsupport.SettingsSupport.signInAndSync;
import static testsupport.SettingsSupport.hasText;
import static testsupport.SettingsSupport.idle;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Set;

import app.model.IdentifierRecord;
import io.realm.Realm;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.db.SolaceDB;

/** The standalone premise filter sends the premises of the groups left checked when the user backs out. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPremiseFiltersTest
{
	@Test
	public void backingOutSendsThePremisesOfTheCheckedGroups() throws Exception
	{
		signInAndSync(BEN, BEN_PASSWORD);
		JsonObject ben = serverUser(BEN);
		// serverFilter later polls this same object for the change, so the snapshot has to be
		// taken before the screen can send anything.
		JsonObject before = ben.deepCopy();
		try
		{
			ActivityController<ActivityPremiseFilters> screen = Robolectric.buildActivity(ActivityPremiseFilters.class).setup();
			// All groups checked, then "Offices" unchecked: of the customer's premises only the one
			// of "Warehouses" is sent and kept as the local filter.
			View list = screen.get().findViewById(R.id.container);
			RecyclerView rows = list.findViewById(R.id.recyclerView);
			// The adapter and its rows arrive asynchronously; scanning earlier would find no
			// "Offices" row to uncheck.
			TestServer.await(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
			list.findViewById(R.id.selectAllButton).performClick();
			idle();
			// Only rows currently laid out as children are scanned, so the "Offices" row must be
			// among them.
			for (int i = 0; i < rows.getChildCount(); i++)
				if (hasText(rows.getChildAt(i), "Offices"))
					rows.getChildAt(i).performClick();
			// Backing out is the step that sends the filter and stores it locally.
			screen.get().onBackPressed();
			Set<String> warehouses = Collections.singleton("9c0d1e2f-3a4b-4c5d-8e6f-8091a2b3c4d5");
			TestServer.await(() -> serverFilter(ben, "map", "premiseGroups").equals(warehouses));
			try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
			{
				// The stored identifier is lower-cased before comparing, so the check holds
				// whatever case it was saved in.
				assertEquals("9c0d1e2f-3a4b-4c5d-8e6f-8091a2b3c4d5", realm.where(IdentifierRecord.class).findAll().get(0).getIdentifier().toLowerCase());
				assertEquals(1, realm.where(IdentifierRecord.class).findAll().size());
			}
			// The screen finishes only after the send, which is why this wait comes last.
			TestServer.await(() -> screen.get().isFinishing());
		}
		finally
		{
			restore(ben, before);
		}
	}
}
