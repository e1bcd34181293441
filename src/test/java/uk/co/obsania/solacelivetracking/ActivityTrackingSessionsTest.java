/*
 * Seeds Realm with one tracking session and one location update that names it, opens the sessions
 * list, taps the session to show its route fragment, and backs out. Tapping the floating button
 * starts the home activity; building home from that intent with fine location granted must show
 * the tracking dialog fragment.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import app.model.LocationUpdateRecord;
import app.model.TrackingSessionRecord;
import io.realm.Realm;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.TrackingSession;

/**
 * Tracking history: the stored sessions, one session's route, and its button back to the home
 * screen's tracking dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTrackingSessionsTest
{
    @Test
    public void listsStoredSessionsShowsOneAndStartsTrackingFromHome() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        TestServer.signIn("anna.field@example.com", "Passw0rd!");
        TrackingSession session = new TrackingSession();
        session.setTrackingSessionId("session-1");
        session.setStartDate(new Date());
        LocationUpdateRecord fix = new LocationUpdateRecord();
        // The location update carries the session id as its group id, which ties it to that
        // session here.
        fix.setGroupId("session-1");
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            realm.executeTransaction(r -> {
                // Realm's stand-in keeps its records for the whole JVM: only this session stays.
                r.delete(TrackingSessionRecord.class);
                // insertOrUpdate replaces any record that has the same key.
                r.insertOrUpdate(new TrackingSessionRecord(session));
                r.insertOrUpdate(fix);
            });
        }

        ActivityTrackingSessions sessions = Robolectric.buildActivity(ActivityTrackingSessions.class).setup().get();
        RecyclerView list = sessions.findViewById(R.id.recyclerView);
        // Measuring and laying the list out at 1080 by 1920 makes it create child views; without
        // this getChildAt(0) returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one item, since every other session was deleted.
        assertEquals(1, list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The clicked session's route is shown in TrackingSessionMapFragment inside
        // fragmentContainer.
        assertTrue(sessions.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof TrackingSessionMapFragment);
        // Backing out returns to the list, so the floating button can be tapped.
        sessions.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        sessions.findViewById(R.id.fab).performClick();
        // The home intent is read from the application's shadow, not the activity's.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());

        // Location permission is granted before home is built, because the tracking dialog is
        // expected only once it is held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityHome activity = Robolectric.buildActivity(ActivityHome.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(TrackingDialogFragment.class.getName()));
    }
}
