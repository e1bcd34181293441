/*
 * Runs a full data sync in two stages and reports the outcome once through a callback. runSync
 * first submits the app sync task alone and blocks until it finishes. Only if it returns no
 * exception are the twelve listed sync tasks submitted together to a cached thread pool, and their
 * results are then read back in list order, where the first exception found ends the run. After a
 * fully successful run, the custom theme is compared with the one captured before syncing, the
 * logo is swapped if its id changed, and the last sync date is stored. setCallback must be called
 * before runSync, since every exit path calls the callback without a null check.
 */
package uk.co.obsania.solacelivetracking.task.sync;

import android.content.Context;

import com.jalverex.android.task.AbstractTask;
import com.jalverex.android.task.syncTasks.AppSyncTask;
import com.jalverex.android.task.syncTasks.CountryFilterSyncTask;
import com.jalverex.android.task.syncTasks.CountrySyncTask;
import com.jalverex.android.task.syncTasks.FilterSyncTask;
import com.jalverex.android.task.syncTasks.ItinerarySettingSyncTask;
import com.jalverex.android.task.syncTasks.ItinerarySyncTask;
import com.jalverex.android.task.syncTasks.LocationTypeSyncTask;
import com.jalverex.android.task.syncTasks.MapSettingSyncTask;
import com.jalverex.android.task.syncTasks.NotificationSettingSyncTask;
import com.jalverex.android.task.syncTasks.PhoneTypeSyncTask;
import com.jalverex.android.task.syncTasks.PremiseDetailsSyncTask;
import com.jalverex.android.task.syncTasks.PremiseGroupSyncTask;
import com.jalverex.android.task.syncTasks.VesselSyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import uk.co.obsania.solacelivetracking.customTheme.CustomTheme;
import uk.co.obsania.solacelivetracking.customTheme.CustomThemeManager;
import uk.co.obsania.solacelivetracking.file.bitmap.IconManager;
import uk.co.obsania.solacelivetracking.file.bitmap.LogoManager;
import uk.co.obsania.solacelivetracking.model.Person;
import uk.co.obsania.solacelivetracking.realm.RealmPerson;
import uk.co.obsania.solacelivetracking.util.Utilities;
import uk.co.obsania.solacelivetracking.util.settings.AppSettings;

public class NewSyncTaskManager
{
    /**
     * Set only near the end of a successful runSync: true when the theme read before the sync
     * differs from the one read after it.
     */
    public boolean customThemeUpdated = false;
    private Context mContext;
    private ArrayList<AbstractTask> tasks;
    /**
     * Set true in the constructor, not in runSync, and cleared on each exit from runSync, so a
     * second runSync on the same instance leaves it false throughout.
     */
    private boolean isRunning;
    private AppSyncTask appSyncTask;

    private final IconManager iconManager;
    private final LogoManager logoManager;
    private final AppSettings appSettings;
    private final ExecutorService exeService;
    private final Person mPerson;
    /**
     * One slot per entry of tasks, at the same index, holding that task's returned exception;
     * slots after the first failing index are not written.
     */
    private Exception[] results;

    //Callback for receiving finished message
    public interface SyncTaskCallback {
        void onSyncTaskFinished(NewSyncTaskManager task, Exception exception);
    }
    private SyncTaskCallback mCallback;

    public NewSyncTaskManager(Context context)
    {
        this.mContext = context;
        isRunning = true;

        iconManager = new IconManager(context);
        logoManager = new LogoManager(context);
        appSettings = new AppSettings(context);
        // A cached pool starts threads as they are needed, so all twelve list tasks can run at
        // once.
        exeService = Executors.newCachedThreadPool();
        mPerson = RealmPerson.getPerson();

        setupTasks();
    }

    public void setCallback(SyncTaskCallback callback)
    {
        this.mCallback = callback;
    }

    /**
     * Method sets up the array of task to include the ones in the list
     */
    private void setupTasks()
    {
        //This needs to run separate before all other tasks
        this.appSyncTask = new AppSyncTask(mContext);

        // This order sets the order in which results are checked, not the order the tasks run,
        // since all of them are submitted together.
        this.tasks = new ArrayList<>();
        this.tasks.add(new PhoneTypeSyncTask(mContext));
        this.tasks.add(new CountrySyncTask(mContext));
        this.tasks.add(new CountryFilterSyncTask(mContext));
        this.tasks.add(new FilterSyncTask(mContext));
        this.tasks.add(new LocationTypeSyncTask(mContext));
        this.tasks.add(new PremiseDetailsSyncTask(mContext));
        this.tasks.add(new VesselSyncTask(mContext));
        this.tasks.add(new MapSettingSyncTask(mContext));
        this.tasks.add(new ItinerarySettingSyncTask(mContext));
        this.tasks.add(new NotificationSettingSyncTask(mContext));
        this.tasks.add(new ItinerarySyncTask(mContext));
        this.tasks.add(new PremiseGroupSyncTask(mContext));

        // Sized after the list is filled, so each index matches one task.
        this.results = new Exception[tasks.size()];
        for(int i = 0; i < tasks.size(); i++)
        {
            results[i] = null;
        }
    }

    /**
     * Publicly accessible call to run the sync
     */
    public void runSync()
    {
        // Captured before any task runs, so the theme after the sync can be compared with it.
        final CustomTheme oldTheme = CustomTheme.getCurrent();
        Future future = exeService.submit(this.appSyncTask);

        try {
            // get() blocks the calling thread until the app sync ends; the task's result is an
            // Exception, and null is the branch that lets the other tasks start.
            Exception res = (Exception) future.get();
            if(res == null)
            {
                //The appSync went good, now run the remaining sync tasks
                ArrayList<Future> futures = new ArrayList<>();
                for(AbstractTask task : tasks)
                {
                    futures.add(exeService.submit(task));
                }

                //Collect the results in the order the tasks were added
                for(int i = 0; i < this.tasks.size(); i++)
                {
                    Future f =(Future)futures.get(i);
                    // Reading in list order means the reported failure is the lowest failing
                    // index: if tasks 3 and 7 both fail, task 3's exception is reported even when
                    // task 7 finished first. Tasks still running on the pool are not cancelled.
                    results[i] = (Exception) f.get();
                    if(results[i] != null)
                    {
                        //A task failed so report it and stop
                        this.isRunning = false;
                        mCallback.onSyncTaskFinished(this, results[i]);
                        return;
                    }
                }
            }
            else
            {
                this.isRunning = false;
                mCallback.onSyncTaskFinished(this, res);
                return;
            }
        }
        catch (Exception e) {
            // ExecutionException or InterruptedException thrown by get() ends up here and is
            // passed to the callback as the failure.
            e.printStackTrace();
            this.isRunning = false;
            mCallback.onSyncTaskFinished(this, e);
            return;
        }

        final CustomTheme newTheme = CustomTheme.getCurrent();
        // Compares the snapshots taken before and after the sync.
        customThemeUpdated = !Utilities.areObjectsEqual(oldTheme, newTheme);

        if (customThemeUpdated) {
            final String oldLogo = oldTheme != null ? oldTheme.getLogoId() : null;
            final String newLogo = newTheme != null ? newTheme.getLogoId() : null;
            // Example: an old logo "a" and a new theme with no logo deletes "a" and fetches
            // nothing, while equal ids leave the logo alone.
            if (!Utilities.areObjectsEqual(oldLogo, newLogo)) {
                if (oldLogo != null) logoManager.deleteLogo(oldLogo);
                if (newLogo != null) logoManager.getLogoSync(newLogo);
            }

            // Called whenever the theme changed, even when the logo id stayed the same.
            CustomThemeManager.invalidate();
        }

        // Reached only when every task returned no exception, so a failed run never advances the
        // last sync date.
        appSettings.putLastSyncDate(new Date());
        this.isRunning = false;
        mCallback.onSyncTaskFinished(this, null);
    }

    public boolean isRunning()
    {
        return this.isRunning;
    }
}
