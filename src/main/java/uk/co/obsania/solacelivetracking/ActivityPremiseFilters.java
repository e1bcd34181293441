package uk.co.obsania.solacelivetracking;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;

import items.CheckableItem;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

import app.selection.PremiseItem;
import app.selection.PremiseSelectFragment;

import app.model.IdentifierRecord;
import app.model.LoginSessionSettings;
import app.model.Premise2;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.Premise;
import uk.co.obsania.solacelivetracking.util.messageStackView.AppCenteredMessageStackView;

/**
 * Activity to show a list of available premises and toggle the ones used as filters.
 */
public class ActivityPremiseFilters extends CustomThemeActivity implements TaskCallback {

    private AppCenteredMessageStackView messageStackView;
    /**
     * Static, so every instance shares one runner; onCreate replaces it with a new runner built
     * for that activity unless a task is still running.
     */
    private static TaskManager taskRunner;
    private TextView statusView = null;

    private ArrayList<CheckableItem<PremiseItem>> premiseItems = new ArrayList<>();
    private ArrayList<String> savedPremiseIds = new ArrayList<>();

    /**
     * Fills premiseItems with every stored premise, unchecked, then checks those with a saved
     * IdentifierRecord. savedPremiseIds records which ones were checked, in stored-record order.
     * Realm errors are only printed, leaving the lists as filled so far.
     */
    private void loadPremiseFilters() {
        try (Realm db = Realm.getInstance(SolaceDB.getConfig())) {

            // Load premise data
            for (Premise2 premise2 : db.where(Premise2.class).findAll()) {
                premiseItems.add(new CheckableItem<>(new PremiseItem(new Premise(premise2)), Boolean.FALSE));
            }

            // Enable checkboxes for saved premises
            for (IdentifierRecord rec : db.where(IdentifierRecord.class).findAll()) {
                // Stops at the first premise with a matching id. A record that matches no premise
                // adds nothing to savedPremiseIds.
                for (CheckableItem<PremiseItem> item : premiseItems) {
                    if (item.first.premise.getPremiseId().equals(rec.getIdentifier())) {
                        item.second = Boolean.TRUE;
                        savedPremiseIds.add(rec.getIdentifier());
                        break;
                    }
                }
            }
        } catch (RealmException | RealmFileException e) {
            e.printStackTrace();
        }
    }

    /**
     * Check whether the selected premise identifiers have changed.
     *
     * @return true if the checked premises do not match the saved list
     */
    private boolean hasUnsavedChanges() {

        // Collects ids in premiseItems order.
        ArrayList<String> newIds = new ArrayList<>();
        for (CheckableItem<PremiseItem> item : premiseItems) {
            if (item.second) {
                newIds.add(item.first.premise.getPremiseId());
            }
        }

        // Compared as sets, so the order of the ids does not count.
        return !new HashSet<>(savedPremiseIds).equals(new HashSet<>(newIds));

    }

    /**
     * Clears all saved premise filters
     *
     * @param db Realm instance
     */
    private static void deleteAllPremiseFilters(Realm db) {
        db.where(IdentifierRecord.class).findAll().deleteAllFromRealm();
    }

    /**
     * Inserts a single premise identifier
     *
     * @param premiseId Identifier to save
     * @param db        Realm instance
     */
    private static void savePremiseFilter(String premiseId, Realm db) {
        db.copyToRealmOrUpdate(new IdentifierRecord(premiseId));
    }

    /**
     * Reads selected premises and saves them
     */
    private void savePremiseFilters() {

        ArrayList<String> newIds = new ArrayList<>();
        // Current session user ID (may be null)
        String userId = null;

        try (Realm db = Realm.getInstance(SolaceDB.getConfig())) {

            // Checked inside the try so the Realm instance is still closed on this early return.
            if (taskRunner.isTaskRunning()) {
                Toast.makeText(this, "Map filters are already saving...", Toast.LENGTH_SHORT).show();
                return;
            }

            statusView = messageStackView.showMessage("Updating vessel filters...");

            // Remove existing saved premises
            db.executeTransaction(ActivityPremiseFilters::deleteAllPremiseFilters);

            for (CheckableItem<PremiseItem> item : premiseItems) {
                if (item.second) {
                    String id = item.first.premise.getPremiseId();
                    newIds.add(id);
                    db.executeTransaction(db2 -> savePremiseFilter(id, db2));
                }
            }

            // Stays null when there is no session.
            if (LoginSessionSettings.getSessionUuid() != null) {
                userId = LoginSessionSettings.getSessionUuid().toString();
            }

        } catch (RealmException | RealmFileException e) {
            e.printStackTrace();
            if (statusView != null) {
                messageStackView.removeMessage(statusView, 0);
                statusView = null;
            }
            Toast.makeText(this, "Failed to update filters", Toast.LENGTH_SHORT).show();
            return;
        }

        //Update server
        CallbackTask task = new UpdateUserPremisesTask(this, userId, newIds);
        task.setCallback(this);
        ActivityPremiseFilters.taskRunner.startTask(task);
    }

    @Override
    protected void applyThemeColors() {
        super.applyThemeColors();
    }

    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception e) {
        // Runs for both outcomes: shows a toast, removes the status message after 3000 ms and
        // leaves the screen.
        Toast msg;

        if (e != null) {
            e.printStackTrace();
            statusView.setText("Failed to update filters");
            statusView.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
            msg = Toast.makeText(this, "Failed to update filters", Toast.LENGTH_SHORT);
        } else {
            msg = Toast.makeText(this, "Premise filters updated", Toast.LENGTH_SHORT);
        }

        msg.show();
        // Hide the status view and send the user back a screen
        messageStackView.removeMessage(statusView, 3000);
        statusView = null;
        // Calls super directly. savedPremiseIds is not updated after a save, so this class's
        // onBackPressed would still see changes and start another save.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The user checks premise groups in PremiseSelectFragment; the premises of the checked
        // groups are what gets compared and saved.
        ArrayList<String> checkedIds = ((PremiseSelectFragment) getSupportFragmentManager().findFragmentById(R.id.container)).getSelectedData().get(0);
        for (CheckableItem<PremiseItem> item : premiseItems) {
            item.second = checkedIds.contains(item.first.premise.getPremiseId());
        }
        // With changes, leaving starts a save instead. The screen closes only in
        // onAsyncTaskFinished.
        if (hasUnsavedChanges()) {
            savePremiseFilters();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_filters);
        initToolbar();
        if (actionBar != null) {
            actionBar.setTitle("Premise Filters");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        applyThemeColors();

        // Initialise main view fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new PremiseSelectFragment();
        fragmentTransaction.add(R.id.container, fragment).commit();

        messageStackView = (AppCenteredMessageStackView) findViewById(R.id.messageStackView);
        if (taskRunner == null || !taskRunner.isTaskRunning()) {
            taskRunner = new TaskManager(this);
        }

        loadPremiseFilters();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set here and cleared in onStop, so the callback is attached only while the activity is
        // started.
        taskRunner.setCallback(this);
        // Recreate the status view if a save task is still running.
        if (taskRunner.isTaskRunning()) {
            statusView = messageStackView.showMessage("Updating premise type filters...");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detach the callback and remove the status message
        taskRunner.setCallback(null);
        if (statusView != null) {
            messageStackView.removeMessage(statusView, 0);
        }
    }

    /**
     * PUT to internal/updateUserPremises with the user in the query and the ids as a JSON array
     * body. For example, ids a and b give ["a","b"], and an empty list gives [].
     */
    private static class UpdateUserPremisesTask extends SolaceApiTask {

        /**
         * @param context    Context for the task
         * @param userId     User ID sent in the query
         * @param premiseIds List of premise identifiers sent as the JSON body
         */
        public UpdateUserPremisesTask(Context context, String userId, List<String> premiseIds) {
            // String.format renders a null userId as the text "null".
            super(context, "internal/updateUserPremises", String.format("userId=%s", userId));

            JSONArray json = new JSONArray();
            for (int i = 0; i < premiseIds.size(); i++) {
                json.put(premiseIds.get(i));
            }

            setHttpMethod(HttpTask.HttpMethod.PUT);
            setHttpBody(new HttpTask.RawBody(jsonAsBytes(json), "application/json"));
        }
    }

}
