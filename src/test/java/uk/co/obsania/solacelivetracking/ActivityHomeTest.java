/*
 * Drives the home screen under Robolectric through the same boot path a sign-in takes, then checks
 * its menu, map, nearby-alerts sheet and safety actions against what the TestServer store records.
 * boot signs in, runs Launcher.AppBootSequence, builds the ActivityHome its queued intent names
 * and, when asked to sync, waits until Realm holds alerts; every test calls it first. The helpers
 * actions, find, clickAction and choose walk the view tree by tag or text to press menu entries
 * and sheet options, while locations and session read the store under its lock to see what the
 * screen sent. Tests that need a tracking service create it and register its binder before boot,
 * since the screen binds when it starts.
 */
package uk.co.obsania.solacelivetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SettingsSupport.idle;
import static testsupport.SettingsSupport.moveTo;
import static testsupport.SettingsSupport.stored;
import static testsupport.SettingsSupport.withText;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.geofence.AuditLogger;
import app.model.Alert2;
import app.model.Country2;
import app.model.LoginSessionSettings;
import app.model.TrackingSessionRecord;
import io.realm.Realm;
import menuconfig.CustomUiManager;
import stubserver.Store;
import testsupport.TestServer;
import uk.co.obsania.solacelivetracking.androidService.RealTimeTrackingService;
import uk.co.obsania.solacelivetracking.androidService.SOSTrackingService;
import uk.co.obsania.solacelivetracking.db.SolaceDB;

/**
 * The home screen as Launcher.AppBootSequence opens it after a sign-in: its sync, map, menu and
 * the safety actions, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityHomeTest
{
    /**
     * Account most tests sign in with through boot.
     */
    private static final String ANNA = "anna.field@example.com";
    /**
     * Location type id that locations filters on to count the user's check-in records.
     */
    private static final String CHECK_IN = "04c0d6ba-dcf2-4330-a5b6-9162fec1eabe";
    /**
     * Location type id of call-with-location records, counted the same way as check-ins.
     */
    private static final String CALL = "5d5a4d2d-680f-4442-84f9-dd7225732a5b";
    /**
     * Id of a synced alert: it is sent in the zoomAlert extra and must come back as the alertId
     * extra of the detail screen.
     */
    private static final String PARIS_ALERT = "d2dc9c1f-8fa0-520c-8c47-6add3c8275d4";

    private Application app;
    private Store store;
    /**
     * Screen last built by boot; leave finishes it, and a test that ignores boot's return value
     * still reaches the screen through this field.
     */
    private ActivityHome home;
    /**
     * Kept so a test can recreate the booted screen; after recreate, controller.get() gives the
     * new instance while home still holds the old one.
     */
    private ActivityController<ActivityHome> controller;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        // Each test starts the server afresh and keeps its store to inspect what the app sent.
        store = TestServer.start().store;
    }

    /** A sync still running when a test ends leaves its result to a finished screen, which drops it. */
    @After
    public void leave()
    {
        // home stays null if boot threw before the screen was built.
        if (home != null)
        {
            home.finish();
        }
    }

    /**
     * The session uuid comes from the sign-in, and AppBootSequence must have queued the home
     * screen as the next started activity, since getNextStartedActivity takes the oldest queued
     * start. setup() then takes that screen through create, start and resume. sync and checkTerms
     * pass straight to the boot sequence; with sync true the method waits until at least one alert
     * is stored, so tests can rely on synced data.
     */
    private ActivityHome boot(String user, String password, boolean sync, boolean checkTerms) throws Exception
    {
        TestServer.signIn(user, password);
        Launcher.AppBootSequence(app, LoginSessionSettings.getSessionUuid(), AuditLogger.AuditAction.LOGIN, sync, checkTerms);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ActivityHome.class, intent).setup();
        home = controller.get();
        if (sync)
        {
            // A stored alert is the sign that the sync has run; without this wait the tests would
            // race it.
            TestServer.await(() -> alertCount() > 0);
        }
        idle();
        return home;
    }

    private static long alertCount()
    {
        // Opens Realm on the app's config and closes it through try-with-resources; every Alert2
        // row is counted, with no user filter.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            return realm.where(Alert2.class).findAll().size();
        }
    }

    /** Views showing a menu item carry its action as their tag. */
    private static List<String> actions(View root)
    {
        // Depth-first, parent before children, so the list follows layout order; the bottom row,
        // for example, yields its five actions left to right. Visibility is checked on each view
        // alone, so a visible child of a hidden parent still counts.
        List<String> found = new ArrayList<>();
        if (root.getTag() instanceof String && root.getVisibility() == View.VISIBLE)
        {
            found.add((String) root.getTag());
        }
        if (root instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                found.addAll(actions(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    private static View find(View root, java.util.function.Predicate<View> match)
    {
        // Returns the first matching view in the same depth-first order, or null when nothing
        // matches.
        if (match.test(root))
        {
            return root;
        }
        if (root instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickAction(ActivityHome home, String action)
    {
        // If no view in the bottom row carries the action as its tag, find returns null and the
        // click throws, so only actions shown in that row can be clicked this way.
        find(home.findViewById(R.id.bottomNavigationView), v -> action.equals(v.getTag())).performClick();
        idle();
    }

    /** Picks an option of the action sheet the home screen shows (its title may start alike). */
    private static void choose(ActivityHome home, String option)
    {
        // The sheet is found by its fragment tag; with no sheet showing the lookup gives null and
        // the next line throws.
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("com.solaceglobal.actionSheetFragment");
        withText(sheet.getView(), option).performClick();
        idle();
    }

    private List<JsonObject> locations(String userId, String typeId)
    {
        // The matches are copied while the store's lock is held, so the caller can count and index
        // them after release while the server goes on adding records.
        synchronized (store)
        {
            return new ArrayList<>(store.where("userLocations", l -> userId.equals(Store.str(l, "userId")) && typeId.equals(Store.str(l, "userLocationTypeId"))));
        }
    }

    private static String userId()
    {
        // The session uuid from sign-in is the user id the server files locations and sessions
        // under.
        return LoginSessionSettings.getSessionUuid().toString();
    }

    @Test
    public void bootSyncsAndShowsTheStoredAlertsAndTheCustomersMenu() throws Exception
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The only test that boots with the terms check on.
        ActivityHome home = boot(ANNA, "Passw0rd!", true, true);

        // The bottom row holds the first four stored buttons and the SOS button.
        assertEquals(List.of("checkIn", "callOptionsPrompt", "alerts", "startLocationTrackingPrompt", "sosCountdown"),
                actions(home.findViewById(R.id.bottomNavigationView)));
        // The grid holds the rest, with Trip Check in place of Support, and the user's picture.
        List<String> grid = actions(home.findViewById(R.id.customGridView));
        // containsAll rather than equality, since the grid may hold other tagged views; the actual
        // list is the failure message.
        assertTrue(grid.toString(), grid.containsAll(List.of("countryReports", "itinerary", "settings", "tripCheck", "newsAndReports", "documents",
                "notification", "raiseAlert", "menu")));
        assertFalse(grid.contains("support"));
        ImageView avatar = ((uk.co.obsania.solacelivetracking.customUI.view.CustomGridView) home.findViewById(R.id.customGridView)).getImageViewTL();
        // The picture arrives asynchronously, so the test waits for a drawable instead of reading
        // it at once.
        TestServer.await(() -> avatar.getDrawable() != null);

        // Zooming to a synced alert puts its marker in the middle of the map; a tap there opens its
        // info window, and a tap on that its screen.
        home.onNewIntent(new Intent(home, ActivityHome.class).putExtra("com.solaceglobal.activityHome.zoomAlert", PARIS_ALERT));
        TestServer.await(() -> true);
        ViewGroup mapLayout = home.findViewById(R.id.mapLayout);
        // Child count before any tap; the info window shows up as an extra child of mapLayout,
        // which is what the loop waits for.
        int children = mapLayout.getChildCount();
        View map = home.findViewById(R.id.map);
        // The renderer adds the markers off the main thread and moves them by animation, so the
        // clock runs on until a tap finds the marker.
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            // The centre of the map view is where zooming placed the alert's marker.
            tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
            return mapLayout.getChildCount() > children;
        });
        // The newest child of mapLayout is the info window; clicking it should start the alert
        // detail screen.
        mapLayout.getChildAt(mapLayout.getChildCount() - 1).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityAlertDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(PARIS_ALERT, detail.getStringExtra("com.solaceglobal.alertId"));
    }

    private static void tap(View view, float x, float y)
    {
        // A down and an up at the same point and time make a tap; x and y are in the view's own
        // pixel coordinates, and idle lets the posted click handling run.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void nearbyAlertsSheetListsOnlyTheAlertsWithinTheRadius() throws Exception
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityHome home = boot(ANNA, "Passw0rd!", true, false);

        // The list fills only once a fix has arrived and the alert filters have been stored.
        RecyclerView sheet = home.findViewById(R.id.alertsRecyclerView);
        // Fixes keep coming, as on a device: one that comes before the sync has stored the alert
        // filters lists none, and the sync's end lists them again at the next fix.
        TestServer.await(() -> {
            // A fix is sent on every poll rather than once, so a fix that comes after the sync is
            // the one that fills the list.
            moveTo(48.85, 2.35);
            return sheet.getAdapter() != null && sheet.getAdapter().getItemCount() > 0;
        });
        // Of the synced alerts only the one in Paris is within the default five miles.
        assertEquals(1, sheet.getAdapter().getItemCount());
    }

    @Test
    public void limitedSubscriptionKeepsTheGatedActionsOffTheMenu() throws Exception
    {
        // No sync; the menu is built from buttons the test stores itself.
        boot("erin.shaw@example.com", "Basic123!", false, true);

        // Buttons stored for features the customer has not subscribed to are dropped.
        JSONArray buttons = new JSONArray();
        // Five plain buttons plus an SOS button; the assertions below show which of them survive
        // for this account.
        String[] stored = {"checkIn", "startLocationTrackingPrompt", "itinerary", "settings", "support"};
        for (int i = 0; i < stored.length; i++)
        {
            // sortOrder follows array order, and the ids b0 to b4 only need to be distinct.
            buttons.put(new JSONObject().put("customButtonId", "b" + i).put("functionality", stored[i]).put("title", stored[i])
                    .put("sosButton", false).put("sortOrder", i));
        }
        buttons.put(new JSONObject().put("customButtonId", "sos").put("functionality", "sos").put("title", "SOS")
                .put("sosButton", true).put("sortOrder", 9));
        new CustomUiManager(app).saveCustomButtons(buttons);
        // A new screen rather than the booted one, so the menu is built from the buttons just
        // saved.
        ActivityHome again = Robolectric.buildActivity(ActivityHome.class, new Intent(app, ActivityHome.class)).setup().get();
        idle();
        List<String> shown = actions(again.findViewById(R.id.bottomNavigationView));
        shown.addAll(actions(again.findViewById(R.id.customGridView)));
        assertTrue(shown.contains("checkIn"));
        assertFalse(shown.contains("startLocationTrackingPrompt"));
        assertFalse(shown.contains("itinerary"));
        assertFalse(shown.contains("sos"));
        // Without Trip Check, Support stays.
        assertTrue(shown.contains("support"));
        assertFalse(shown.contains("tripCheck"));
    }

    @Test
    public void menuActionsOpenTheirScreens() throws Exception
    {
        ActivityHome home = boot(ANNA, "Passw0rd!", true, false);
        // Pairs of a menu action and the class name, under the app package, of the screen it must
        // start; the last one sits in a subpackage.
        String[][] screens = {
                {"alerts", "ActivityAlert"}, {"raiseAlert", "ActivityManualAlert"}, {"tripCheck", "ActivityTripCheck"},
                {"settings", "ActivitySetting"}, {"notification", "ActivityNotificationSettings"},
                {"support", "ActivitySupport"}, {"about", "ActivityAbout"}, {"translations", "ActivityTranslations"},
                {"contacts", "ActivityContacts"}, {"discoveryImportantContacts", "bespoke.discovery.ActivityImportantContacts"},
                {"newsAndReports", "ActivityIntelligenceReports"}};
        for (String[] screen : screens)
        {
            home.onItemClick(screen[0]);
            Intent started = shadowOf(home).getNextStartedActivity();
            // The action is the assertion message, so a failure names which action started the
            // wrong screen.
            assertEquals(screen[0], "uk.co.obsania.solacelivetracking." + screen[1], started.getComponent().getClassName());
        }

        // The avatar opens the account details.
        ((uk.co.obsania.solacelivetracking.customUI.view.CustomGridView) home.findViewById(R.id.customGridView)).getImageViewTL().performClick();
        assertEquals(ActivityAccountDetails.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Countries open as a list over the map; a country opens its report.
        TestServer.await(() -> stored(Country2.class) > 0);
        home.onItemClick("countryReports");
        RecyclerView list = home.findViewById(R.id.listRecyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(list.getAdapter().getItemCount() > 0);

        // Documents open over the map.
        home.onItemClick("documents");
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DocumentsFragment);
    }

    @Test
    public void checkInSendsTheCurrentLocation() throws Exception
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityHome home = boot(ANNA, "Passw0rd!", true, false);
        // Count taken before the tap; the new record is then read at index before in the copied
        // list.
        int before = locations(userId(), CHECK_IN).size();

        clickAction(home, "checkIn");
        // The check-in goes out once a fix arrives, so the fix is sent after the tap.
        moveTo(51.5, -0.12);

        TestServer.await(() -> locations(userId(), CHECK_IN).size() > before);
        JsonObject checkIn = locations(userId(), CHECK_IN).get(before);
        // 1e-6 allows for rounding in the number's round trip through the store.
        assertEquals(51.5, Store.num(checkIn, "latitude"), 1e-6);
    }

    @Test
    public void checkInWithoutLocationAccessAsksForItAndChecksInOnceGranted() throws Exception
    {
        // Location permission is not granted here, so the check-in has to ask for it.
        ActivityHome home = boot(ANNA, "Passw0rd!", true, false);
        int before = locations(userId(), CHECK_IN).size();

        clickAction(home, "checkIn");
        // 1 is the check-in's request code.
        TestServer.await(() -> shadowOf(home).getLastRequestedPermission() != null && shadowOf(home).getLastRequestedPermission().requestCode == 1);
        // Nothing is sent while the request is still open.
        assertEquals(before, locations(userId(), CHECK_IN).size());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadow grant makes later permission checks pass, and the callback with request code
        // 1 and result 0, PERMISSION_GRANTED, lets the waiting check-in carry on.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        idle();
        moveTo(51.5, -0.12);
        TestServer.await(() -> locations(userId(), CHECK_IN).size() > before);
    }

    @Test
    public void callWithLocationDialsTheCustomerAndLogsWhereFrom() throws Exception
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityHome home = boot(ANNA, "Passw0rd!", true, false);
        int before = locations(userId(), CALL).size();

        clickAction(home, "callOptionsPrompt");
        choose(home, "Call with location");
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+447700900100", dial.getDataString());

        // The dialler opens first; the call's location record goes out once a fix arrives.
        moveTo(51.5, -0.12);
        TestServer.await(() -> locations(userId(), CALL).size() > before);

        // Without location only the dial happens.
        clickAction(home, "callOptionsPrompt");
        choose(home, "Call without location");
        assertEquals(Intent.ACTION_DIAL, shadowOf(home).getNextStartedActivity().getAction());
        moveTo(51.5, -0.12);
        TestServer.await(() -> true);
        // Still one more than at the start: only the call with location added a record.
        assertEquals(before + 1, locations(userId(), CALL).size());
    }

    private JsonObject session(String userId, boolean emergency)
    {
        // Returns the last active session in store order for the user with the given emergency
        // flag, or null when none matches.
        synchronized (store)
        {
            List<JsonObject> sessions = store.where("trackingSessions", s -> userId.equals(Store.str(s, "userId")) && Store.bool(s, "isEmergency") == emergency && Store.bool(s, "active"));
            return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
        }
    }

    @Test
    public void sosNowSendsTheLocationUntilTheSosIsStopped() throws Exception
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric creates no service on bindService: the SOS service is created here and bound
        // to the home screen when it starts.
        SOSTrackingService service = Robolectric.setupService(SOSTrackingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SOSTrackingService.class), service.onBind(null));
        ActivityHome home = boot(ANNA, "Passw0rd!", true, false);

        clickAction(home, "sosCountdown");
        // The SOS countdown opens as the fragment in the container; pressing its sosButton starts
        // the SOS.
        View countdown = home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        countdown.findViewById(R.id.sosButton).performClick();
        idle();
        assertTrue(service.isTracking());

        moveTo(51.5, -0.12);
        TestServer.await(() -> session(userId(), true) != null);
        JsonObject sos = session(userId(), true);

        // The SOS button now offers to stop the SOS.
        clickAction(home, "sosCountdown");
        choose(home, "Stop SOS");
        assertFalse(service.isTracking());
        TestServer.await(() -> !Store.bool(sos, "active"));
    }

    @Test
    public void trackingDialogStartsASessionStoredOnTheDeviceAndTheServer() throws Exception
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RealTimeTrackingService service = Robolectric.setupService(RealTimeTrackingService.class);
        // Bound the same way as the SOS service, for the same reason.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RealTimeTrackingService.class), service.onBind(null));
        ActivityHome home = boot(ANNA, "Passw0rd!", true, false);

        clickAction(home, "startLocationTrackingPrompt");
        // The tracking dialog is found by its class name, which is its fragment tag.
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(TrackingDialogFragment.class.getName());
        dialog.getView().findViewById(R.id.startButton).performClick();
        idle();
        assertTrue(service.isTracking());
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            // A record with no end date is an open session on the device.
            assertTrue(realm.where(TrackingSessionRecord.class).findAll().stream().anyMatch(r -> r.getEndDate() == null));
        }

        moveTo(51.5, -0.12);
        TestServer.await(() -> session(userId(), false) != null);
        JsonObject tracking = session(userId(), false);

        clickAction(home, "startLocationTrackingPrompt");
        choose(home, "Stop tracking");
        TestServer.await(() -> !Store.bool(tracking, "active"));
    }

    @Test
    public void theTrackingDialogStartsASessionAfterTheScreenIsRecreated() throws Exception
    {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RealTimeTrackingService service = Robolectric.setupService(RealTimeTrackingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RealTimeTrackingService.class), service.onBind(null));
        boot(ANNA, "Passw0rd!", true, false);

        // Uses the home field set by boot. recreate destroys the screen that opened the dialog;
        // the dialog must come back in the new screen from controller.get() with a working start
        // button.
        clickAction(home, "startLocationTrackingPrompt");
        controller.recreate();
        idle();
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(TrackingDialogFragment.class.getName());
        dialog.getView().findViewById(R.id.startButton).performClick();
        idle();
        assertTrue(service.isTracking());
    }
}
