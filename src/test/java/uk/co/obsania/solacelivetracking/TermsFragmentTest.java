/*
 * Checks the terms-and-conditions gate shown after sign-in. Rejecting finishes the home screen,
 * starts the login screen and clears the access token. Accept stays disabled until the terms page
 * is scrolled. Once clicked, it records acceptance on the test server and sets remember-me in
 * Realm. boot runs the app's boot sequence and builds the home screen it starts, and terms finds
 * the terms fragment among that screen's fragments.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import io.realm.Realm;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.geofence.AuditLogger;
import app.model.LoginSessionSettings;
import stubserver.Store;
import stubserver.StubServer;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.util.ScrollDetectorWebView;

@RunWith(RobolectricTestRunner.class)
public class TermsFragmentTest
{
    /**
     * User id of the test account; boot passes it to the boot sequence, and the server store is
     * searched by it.
     */
    private static final String ERIN_ID = "0d1e2f3a-4b5c-4d6e-8f7a-8b9c0d1e2f3a";

    @Test
    public void rejectingLogsOutAndAcceptingAfterReadingToTheEndIsStored() throws Exception
    {
        StubServer.Running server = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();

        TestServer.signIn("erin.shaw@example.com", "Basic123!");
        ActivityHome home = boot(app);
        terms(home).requireView().findViewById(R.id.rejectButton).performClick();
        assertTrue(home.isFinishing());
        assertEquals(ActivityLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(new SecurePreferencesManager(app).getAuthCode());

        // Rejecting cleared the access token, so a fresh sign-in is needed before booting again.
        TestServer.signIn("erin.shaw@example.com", "Basic123!");
        home = boot(app);
        TermsFragment terms = terms(home);
        // Accept starts disabled, before any scroll has been reported.
        assertFalse(terms.requireView().findViewById(R.id.acceptButton).isEnabled());
        ScrollDetectorWebView page = terms.requireView().findViewById(R.id.termsAndConditionsWebView);
        // The scroll-detecting web view reacts to this scroll; without it the accept click below
        // would do nothing.
        page.scrollTo(0, 10);
        terms.requireView().findViewById(R.id.acceptButton).performClick();

        // Copied to an effectively final local so the await lambda can capture it, since home is
        // reassigned above.
        ActivityHome shown = home;
        // Acceptance is sent asynchronously, and the fragment's removal marks that it completed.
        TestServer.await(() -> terms(shown) == null);
        assertTrue(Store.bool(server.store.find("users", "userId", ERIN_ID), "termsAndConditionsAccepted"));
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            assertTrue(realm.where(LoginSessionSettings.class).findFirst().isRememberMe());
        }
    }

    /** The boot sequence's home screen, asked to show the terms while they are not accepted. */
    private static ActivityHome boot(Application app)
    {
        // The boot sequence starts the next activity rather than returning it, so its intent is
        // read from the shadow application and used to build the home screen.
        Launcher.AppBootSequence(app, UUID.fromString(ERIN_ID), AuditLogger.AuditAction.LOGIN, false, true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, intent).setup().get();
        // Each boot must add the terms fragment; a null here means the sequence did not show the
        // terms.
        assertNotNull(terms(home));
        return home;
    }

    /**
     * Scans the attached fragments and returns the first TermsFragment, or null once it has been
     * removed, which the await on acceptance relies on.
     */
    private static TermsFragment terms(ActivityHome home)
    {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments())
        {
            if (fragment instanceof TermsFragment)
            {
                return (TermsFragment) fragment;
            }
        }
        return null;
    }
}
