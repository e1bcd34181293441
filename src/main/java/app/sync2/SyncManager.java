/*
 * Runs a full data sync and reports the outcome to one optional listener. start queues a callback
 * on TokenManager and runs a token refresh; on any result other than SyncStateException it builds
 * the task list and calls performSync. performSync runs the preference task alone and waits for
 * it, then runs all other tasks at once and waits for them in list order. After full success it
 * compares the customer theme from before and after the sync, swaps the logo and clears the cache
 * if the theme changed, then records the sync date. Each performSync path that ends normally calls
 * onSyncFinished once, with null on success or the error that stopped it.
 */
package app.sync2;

import app.geofence.AppUtils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.prefs.AppPreferences;
import app.sync.AppSyncTask;
import app.sync.CountryFilterTask;
import app.sync.CountrySyncTask;
import app.sync.GeofenceLocationsSyncTask;
import app.sync.ItinerarySettingsTask;
import app.sync.ItinerarySyncTask;
import app.sync.MapSettingsTask;
import app.sync.NotificationSettingsTask;
import app.sync.PhoneNumberTypesTask;
import app.sync.PremiseGroupsSyncTask;
import app.sync.PremisesSyncTask;
import app.sync.SelectAlertFiltersTask;
import app.sync.UserLocationTypeFiltersTask;
import app.sync.VesselFilterTask;

import uk.co.obsania.solacelivetracking.customTheme.CustomTheme;
import uk.co.obsania.solacelivetracking.model.Customer;
import theme.CacheCleaner;

import app.logo.LogoManager;

import com.jalverex.android.task.JsonApiTask;

import uk.co.obsania.solacelivetracking.Launcher;
import uk.co.obsania.solacelivetracking.api.TokenManager;
import uk.co.obsania.solacelivetracking.model.UserSubscription;

public class SyncManager {
    private Context context;
    private AppSyncTask preferenceTask;
    private ArrayList<JsonApiTask> syncTasks;
    /**
     * One slot per entry of syncTasks, at the same index; performSync stores each awaited result
     * here, so slots after the first failure stay null.
     */
    private Exception[] taskErrors;
    /**
     * Written only after every task succeeded; a run that stops early leaves the previous value.
     */
    public boolean changed = false;
    private SyncListener listener;

    /**
     * Cleared only at the end of a performSync run in which every task succeeded.
     */
    private boolean initialRun;

    private final LogoManager logoManager;
    private final AppPreferences preferences;
    /**
     * The cached pool adds threads as needed, so all submitted sync tasks can run at the same
     * time.
     */
    private final ExecutorService executor;

    public SyncManager(Context context) {
        this.context = context;
        this.initialRun = true;
        this.logoManager = new LogoManager(context);
        this.preferences = new AppPreferences(context);
        this.executor = Executors.newCachedThreadPool();
    }

    private void initTasks() {
        this.preferenceTask = new AppSyncTask(context);
        this.syncTasks = new ArrayList<>();
        syncTasks.add(new PhoneNumberTypesTask(context));
        syncTasks.add(new CountrySyncTask(context));
        syncTasks.add(new CountryFilterTask(context));
        syncTasks.add(new SelectAlertFiltersTask(context));
        syncTasks.add(new UserLocationTypeFiltersTask(context));
        syncTasks.add(new PremisesSyncTask(context));
        syncTasks.add(new VesselFilterTask(context));
        syncTasks.add(new MapSettingsTask(context));
        syncTasks.add(new ItinerarySettingsTask(context));
        syncTasks.add(new NotificationSettingsTask(context));
        syncTasks.add(new ItinerarySyncTask(context));
        syncTasks.add(new PremiseGroupsSyncTask(context));

        // With geofencing the list holds 13 tasks, otherwise 12, and taskErrors below is sized to
        // match.
        if (UserSubscription.getCurrentSubscription().isGeofencing())
            syncTasks.add(new GeofenceLocationsSyncTask(context));

        // initialise array with space for each of the tasks, and
        // initialise all array positions to null - means no errors
        this.taskErrors = new Exception[syncTasks.size()];
        for (int i = 0; i < syncTasks.size(); i++)
            this.taskErrors[i] = null;
    }

    public void performSync() {
        // Snapshot taken before any task runs, so it can be compared with the theme after the
        // sync.
        CustomTheme themeBefore = CustomTheme.from(Customer.getCustomer());

        // initTasks must have run first so preferenceTask is set; future.get blocks the calling
        // thread until this task finishes.
        Future<Exception> future = executor.submit(preferenceTask);

        try {
            Exception prefError = future.get();
            if (prefError == null) {
                ArrayList<Future<Exception>> futureTasks = new ArrayList<>();

                // Every task is submitted before any result is awaited, so they run concurrently.
                for (JsonApiTask task : syncTasks)
                    futureTasks.add(executor.submit(task));

                // Results are awaited in list order: if task 3 fails while task 1 is still
                // running, the failure is reported only after tasks 0 to 2 finish. Tasks after the
                // first failure are not cancelled.
                for (int i = 0; i < syncTasks.size(); i++) {
                    Future<Exception> task = futureTasks.get(i);

                    if ((taskErrors[i] = task.get()) != null) {
                        if (listener != null)
                            listener.onSyncFinished(this, taskErrors[i]);
                        return;
                    }
                }
            } else {
                if (listener != null)
                    listener.onSyncFinished(this, prefError);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.onSyncFinished(this, e);
            return;
        }

        CustomTheme themeAfter = CustomTheme.from(Customer.getCustomer());
        changed = !AppUtils.objectsEqual(themeBefore, themeAfter);

        if (changed) {
            // Both ids start as null, so a missing theme on either side counts as having no logo.
            String logoIdBefore = null;
            String logoIdAfter = null;

            if (themeBefore != null)
                logoIdBefore = themeBefore.getLogoId();

            if (themeAfter != null)
                logoIdAfter = themeAfter.getLogoId();

            // The old logo is removed before the new one is added, and a null side is
            // skipped.
            if (!AppUtils.objectsEqual(logoIdBefore, logoIdAfter)) {
                if (logoIdBefore != null)
                    logoManager.removeLogo(logoIdBefore);

                if (logoIdAfter != null)
                    logoManager.addLogo(logoIdAfter);
            }

            // Runs only when the theme changed, whether or not the logo id did.
            CacheCleaner.clear();
        }

        // Reached only after every task returned null, since each failure path returns above.
        preferences.setLastSyncDate(new Date());
        initialRun = false;

        if (listener != null)
            listener.onSyncFinished(this, null);
    }

    public void start() {
        // refresh the token before syncing
        TokenManager instance = TokenManager.getInstance(context);
        // Registered before runTokenRefresh is called, so the refresh below reports to this
        // callback.
        instance.addToQueue(new TokenManager.TakenManagerCallback() {
            @Override public void tokenRefreshFinished(Exception error) {
                // Only this exception type sends the user to the login screen; any other error, or
                // null, still leads to a sync.
                if (error instanceof SyncStateException)
                    Launcher.launchLoginScreen(context, true);
                else {
                    // Tasks read the auth code when built, so they are built after the refresh,
                    // and on every start, so the subscription check is repeated.
                    initTasks();
                    performSync();
                }
            }
        });
        instance.runTokenRefresh();
    }

    /**
     * May be null; every notification checks for null, so a sync without a listener runs without
     * reporting.
     */
    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    /**
     * Minimal interface used for communicating sync result and errors.
     */
    public interface SyncListener {
        /**
         * error is null on success; otherwise it is the failure that ended the sync.
         */
        void onSyncFinished(SyncManager manager, Exception error);
    }
}
