/*
 * Checks two map- and location-backed features under Robolectric. A tracking-session map fragment
 * reads the location records stored in Realm for its session and fits the camera to them. A
 * LocationTracker passes a device fix to its callback. Each test idles the main looper by hand so
 * posted work, such as the asynchronous map callback, runs before the assertions.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.model.LocationUpdateRecord;
import io.realm.Realm;
import location.LocationTracker;
import location.TrackingCallback;
import testsupport.SettingsSupport;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.TrackingSession;

/**
 * The features that rest on Google's services, run over their stand-ins: a tracking session's route on
 * its map and a device location fix (push messages: firebase.SolaceFirebaseMessagingServiceTest).
 */
@RunWith(RobolectricTestRunner.class)
public class MapLocationTest
{
    /**
     * Builds an unmanaged record whose group id ties it to a tracking session; both fixes in the
     * first test use the id the fragment is later given.
     */
    private static LocationUpdateRecord fix(String groupId, double latitude, double longitude)
    {
        LocationUpdateRecord record = new LocationUpdateRecord();
        record.setGroupId(groupId);
        record.setLatitude(latitude);
        record.setLongitude(longitude);
        return record;
    }

    @Test
    public void trackingSessionMapShowsTheStoredRouteOnceTheMapIsReady()
    {
        // The records are written through the app's own Realm config, and this instance is closed
        // before the fragment opens its own.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            realm.executeTransaction(r -> {
                r.insertOrUpdate(fix("session-1", 51.50, -0.12));
                r.insertOrUpdate(fix("session-1", 48.85, 2.35));
            });
        }
        // Only the id is set, so the route can only be found by matching it against the stored
        // records' group id.
        TrackingSession session = new TrackingSession();
        session.setTrackingSessionId("session-1");

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        TrackingSessionMapFragment fragment = TrackingSessionMapFragment.newInstance(session);
        // commitNow attaches the fragment synchronously, so its view exists for the lookup below;
        // idling then runs the map setup it posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // A one-element array lets the lambda hand the map out, since captured locals must be
        // effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) fragment.getView().findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        // getMapAsync delivers on the main looper, so map[0] is only set after this idle.
        shadowOf(Looper.getMainLooper()).idle();

        // The camera was fitted to the route, so both ends are in view.
        LatLngBounds visible = map[0].getProjection().getVisibleRegion().latLngBounds;
        assertTrue(visible.contains(new LatLng(51.50, -0.12)));
        assertTrue(visible.contains(new LatLng(48.85, 2.35)));
    }

    @Test
    public void locationTrackerHandsOnTheDevicesFix()
    {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the request, which reads the device's fine location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<Location> received = new ArrayList<>();

        new LocationTracker(app).request(new TrackingCallback()
        {
            @Override
            public boolean matchesLocation(Location location)
            {
                // Each fix handed in is recorded, so a count of one shows it arrived exactly once;
                // the return value is the callback's answer on whether the fix matches.
                received.add(location);
                return true;
            }

            @Override
            public void onError(Exception exception)
            {
                fail("no error expected: " + exception);
            }
        });
        // Lets the request register on the main looper before a position is pushed.
        shadowOf(Looper.getMainLooper()).idle();

        // No idle follows, so the fix has to reach the callback within this call for the checks
        // below to pass.
        SettingsSupport.moveTo(51.5, -0.12);

        assertEquals(1, received.size());
        assertEquals(51.5, received.get(0).getLatitude(), 1e-9);
    }
}
