/*
 * Runs the settings screen as a grouped table whose sections depend on the user's subscription and
 * customer id. Its cells open pickers, dialogs or filter fragments over the list. Leaving a filter
 * fragment with back makes onBackPressed compare its selection with the original and, on a change,
 * start one of the nested PUT tasks. Each task shows progress in messageStack, and on success
 * rewrites the matching Realm rows and reloads listAdapter so cells re-read their counts. The
 * static userSettings cache, loaded in onCreate before the list is built, feeds several cells and
 * is refreshed by some tasks, while map choices stay in local preferences.
 */
package uk.co.obsania.solacelivetracking;

import app.dialog.AlertDialogFragment;
import app.geofence.AppUtils;
import app.geofence.NetworkUtils;
import app.model.CategoryIdRecord;
import app.model.CountryDetailRecord;
import app.model.Country2;
import app.model.IdentifierRecord;
import app.model.UserLocationType2;
import app.model.LoginSessionSettings;
import app.model.PremiseGroup2;
import app.model.Risk2;
import app.model.TypeRecord;
import app.model.UserSettingsRecord;
import app.model.ValueRecord;
import app.model.CodeRecord;
import app.model.VesselDetails;
import app.model.VesselIdentity;
import app.picker.CellFactory;
import app.picker.GroupedTableAdapter;
import app.picker.TablePosition;
import app.picker.TickPickerFragment;
import app.prefs.AppPreferences;
import app.prefs.MapConstants;
import app.selection.AlertsFragment;
import app.selection.CountryFiltersFragment;
import app.selection.LocationSelectFragment;
import app.selection.PremiseSelectFragment;
import app.selection.VesselSelectFragment;
import app.ticks.TableRow;
import app.dialog.AlertDialogFragment.AlertConfig;
import ui.countries.CountrySummaryFragment;
import items.CheckableItem;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskManager;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;
import io.realm.RealmResults;
import io.realm.Realm;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.FiltersApi;
import uk.co.obsania.solacelivetracking.api.task.JsonArrayApiAsyncTask;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.Customer;
import uk.co.obsania.solacelivetracking.model.UserSettings;
import uk.co.obsania.solacelivetracking.model.UserSubscription;
import uk.co.obsania.solacelivetracking.util.messageStackView.AppMessageStackView;

/**
 * The back-stack listener resets or sets the toolbar title and colours as screens open and close.
 * The tick-picker callback applies a map type or alert range choice, and a paused map overlay
 * fragment triggers a list reload. The password and account callbacks do nothing here.
 */
public class ActivitySetting extends CustomThemeActivity
        implements
        FragmentManager.OnBackStackChangedListener,
        TickPickerFragment.SelectionListener,
        MapOverlayFragment2.PausedListener,
        ChangePasswordFragment.PasswordChangeListener,
        AccountDetailsFragment.AccountUpdateListener
{
    /*======================================================
    Data Members
    =======================================================*/

    GroupedTableAdapter listAdapter;
    /**
     * Null until setupMessageStack runs in onCreate, after the list is added; the tasks check it
     * for null before showing progress or a result.
     */
    private AppMessageStackView messageStack = null;

    /**
     * Alert sync choices in hours, in picker row order: the selected row indexes this array, so
     * row 2 means 48 hours and the last row, 720, is 30 days. indexOfSinceHours maps a stored
     * value back to its row.
     */
    private static final int[] sinceHoursOptions = { 1, 24, 48, 72, 168, 336, 720 };

    /**
     * Section headers, added in the same order as the lists in sections, so index i names
     * sections.get(i); both are rebuilt only by buildSettingsList.
     */
    private ArrayList<String> sectionTitles;
    /**
     * One list of cell factories per section; the itinerary list is also edited in place by the
     * show-all toggle, which inserts or removes the future-days cell.
     */
    private ArrayList<ArrayList<CellFactory>> sections;

    /**
     * Title of the sub-screen in front; restored from the saved state and reset to null when the
     * back stack empties, so the toolbar falls back to Settings.
     */
    private String toolbarTitle = null;
    /**
     * Tag of the last filter fragment opened; onBackPressed looks the fragment up by it to know
     * which selection to send. Pickers and dialogs leave it unchanged.
     */
    private String currentScreenTag;

    /**
     * Read by ShowAllFutureItineraryCell to set its switch and flipped by
     * ShowAllFutureToggleListener; when false, the itinerary section holds the future-days cell
     * right after the switch. buildSettingsList sets it from the cached settings, and to true when
     * there are none.
     */
    boolean showAllFutureItinerary = true;

    /**
     * Records which tick picker is open, so onIndexPathSelected knows whether the chosen row is a
     * map type index or an index into sinceHoursOptions.
     */
    private enum SettingSelection {
        MAP_TYPE(0),
        ALERT_SINCE_TIME_HOURS(1);

        int value;

        SettingSelection(int i) { value = i; }
    }
    /**
     * Set by the two picker launchers, saved across recreation and cleared when the back stack
     * empties; while it is null, picker selections are ignored.
     */
    private SettingSelection selectedSetting = null;
    /**
     * Set to true when the account or password screen or an itinerary dialog is opened; onCreate
     * and onBackStackChanged use it to pick default colours over the theme colours. It is reset
     * when the back stack empties.
     */
    private boolean inSubScreen = false;
    /**
     * Created on first use by getSettingsStore; holds the clustering, map type and map overlay
     * choices locally.
     */
    private AppPreferences settingsStore = null;

    /**
     * Static and replaced by each onCreate; the overlay cell starts LoadCountryTypesTask through
     * it.
     */
    private static TaskManager taskManager;
    /**
     * Static copy of the first stored UserSettingsRecord, shared by the cells, the alert picker
     * and the tasks. It stays null when no record was ever found, and the cells then show no
     * detail text.
     */
    private static UserSettings userSettings;

    /**
     * Sends the chosen alert sync range as query parameters on a PUT with no body; only success
     * lets the cache and Realm take the new hours.
     */
    private static class UpdateAlertSinceTask extends SolaceApiTask {
        private WeakReference<ActivitySetting> settingsRef= null;
        private WeakReference<TextView> statusView;
        private int alertSinceTimeHours;
        protected String
            progressMessage = "Updating your alert sync range...",
            successMessage = "Alert sync range updated",
            failureMessage = "Failed to update Alert sync range";

        public UpdateAlertSinceTask (ActivitySetting activity,
                                     String userId, int alertSinceHours)
        {
            // Formatting with Locale.US keeps the number in ASCII digits, e.g. an id with 48 gives
            // userId=<id>&alertSinceTimeHours=48.
            super(activity,"userSettings/alertSinceTimeHours",
                    String.format(Locale.US, "userId=%s&alertSinceTimeHours=%d",
                            userId, alertSinceHours));
            setHttpMethod(HttpTask.HttpMethod.PUT);
            settingsRef = new WeakReference<>(activity);
            alertSinceTimeHours = alertSinceHours;
        }
        /**
         * Runs inside the transaction opened by showResult, so the field change and the write are
         * committed together or not at all.
         */
        private void saveAlertSinceTimeHours(UserSettingsRecord userSettings, Realm realm) {
            userSettings.updateAlertSinceTimeHours(alertSinceTimeHours);
            realm.copyToRealmOrUpdate(userSettings);
        }
        /**
         * Result 0 means success. On success the message stays 3000 ms before removal; on failure
         * it is removed at once. Only a success updates the static cache, when there is one, and
         * then the stored record.
         */
        protected void showResult(Integer result, ActivitySetting activity) {

            if (activity.messageStack != null) {
                TextView view = statusView.get();
                if (activity.messageStack != null && view != null) {
                    if (result == 0) {
                        view.setText(successMessage);
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.green));
                        activity.messageStack.removeMessage(view, 3000);
                    }
                    else {
                        view.setText(failureMessage);
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));

                        activity.messageStack.removeMessage(view, 0);
                    }
                }
            }
            // The cache is updated first, so the reload below shows the new range even when the
            // Realm write fails; that failure is only printed.
            if (result == 0) {
                //update cached values
                if (userSettings != null) userSettings.setAlertSinceTimeHours(alertSinceTimeHours);

                //update Realm
                try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                    // Only the first settings record is changed; with none stored, Realm is left
                    // as is while the cache and toast still report success.
                    UserSettingsRecord userSettingsRecord = realm.where(UserSettingsRecord.class).findFirst();
                    if (userSettingsRecord != null) {
                        realm.executeTransaction(transactionRealm -> saveAlertSinceTimeHours(userSettingsRecord, transactionRealm)); // Transaction is automatically closed
                    }
                } catch (RealmException | RealmFileException e){
                    //Ignore
                    e.printStackTrace();
                }
            }
            if (result == 0){
                Toast.makeText(activity, "Alert sync range updated", Toast.LENGTH_SHORT).show();
                // reloadData re-inflates the cells, so the Alerts active since cell reads the
                // updated cache.
                activity.listAdapter.reloadData();
            } else {
                Toast.makeText(activity, "Failed to update alert sync range", Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Clicks disabled in updateAlertSinceHours are enabled again whatever the result.
         * showResult is called with 0 when no exception was passed, else with 1, while the
         * activity is still reachable through the weak reference.
         */
        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            if (settingsRef.get() != null) {
                settingsRef.get().listAdapter.setClickable(true);
            }
            ActivitySetting  activity= this.settingsRef.get();
            if (activity != null) {
                showResult(e == null ? 0 : 1, activity);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivitySetting  activity= this.settingsRef.get();
            if (activity != null && activity.messageStack != null) {
                activity.messageStack.removeAllViews();
                // The progress view is held weakly, so showResult can turn it into the final
                // message without keeping it alive once the stack drops it.
                TextView view = activity.messageStack.showMessageFor(progressMessage, -1);
                statusView = new WeakReference<>(view);
            }
        }
    }
    /**
     * Replaces the user's intelligence alert filter with a PUT whose JSON body pairs the category
     * ids and the risk ids, e.g. categories [a] and no risks give {"m_Item1":["a"],"m_Item2":[]}.
     * The same lists are written to Realm on success. The class is public but its constructor is
     * private, so only this activity creates it.
     */
    public static class UpdateIntelligenceFiltersTask extends SolaceApiTask {
        private WeakReference<ActivitySetting> settingsRef = null;
        private final ArrayList<String> categoryIds;
        private final ArrayList<String> riskIds;
        private WeakReference<TextView> statusView;
        private UpdateIntelligenceFiltersTask(
                ActivitySetting activity,
                String userId,
                @NonNull ArrayList<String> categoryIds,
                @NonNull ArrayList<String> riskIds,
                boolean notification)
        {
            // The flag is sent as notification=true or notification=false.
            super(activity, "internal/updateUserAlerts",
                    String.format("userId=%s&notification=%b", userId, notification));
            settingsRef = new WeakReference<>(activity);
            this.categoryIds = categoryIds;
            this.riskIds = riskIds;

            JSONObject data = new JSONObject();
            try {
                JSONArray categoryIdsArray = new JSONArray();
                for (String categoryId : categoryIds)
                    categoryIdsArray.put(categoryId);
                data.put("m_Item1", categoryIdsArray);

                JSONArray riskIdsArray = new JSONArray();
                for (String riskId : riskIds)
                    riskIdsArray.put(riskId);
                data.put("m_Item2", riskIdsArray);

            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON failure comes out of the constructor as an unchecked exception, so the
                // caller in onBackPressed never gets a task to run.
                throw new RuntimeException(
                        "Failed to create " +
                                this.getClass().getSimpleName() +
                                " json");
            }

            setHttpMethod(HttpTask.HttpMethod.PUT);
            setHttpBody(new HttpTask.RawBody(jsonAsBytes(data), "application/json"));
        }

        /**
         * Clears every CategoryIdRecord and Risk2 row and writes one row per id, so Realm then
         * holds the sent selection; the Intelligence types cell counts these rows.
         */
        private void saveIntelligenceFilters(Realm realm) {
            realm.where(CategoryIdRecord.class).findAll().deleteAllFromRealm();
            for (String categoryId : categoryIds) {
                realm.copyToRealmOrUpdate(new CategoryIdRecord(categoryId));
            }
            realm.where(Risk2.class).findAll().deleteAllFromRealm();
            for (String riskId : riskIds) {
                realm.copyToRealmOrUpdate(new Risk2(riskId));
            }
        }
        protected void showResult(Integer result, ActivitySetting activity) {
            if (activity.messageStack != null) {
                TextView view = statusView.get();
                if (activity.messageStack != null && view != null) {
                    if (result == 0) {
                        view.setText("Intelligence filter updated");
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.green));
                        activity.messageStack.removeMessage(view, 3000);
                    }
                    else {
                        view.setText("Failed to update Intelligence filter");
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));
                        activity.messageStack.removeMessage(view, 0);
                    }
                }
            }
            //save intelligence filters
            if (result == 0) {
                try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                    // Deletes and inserts share one transaction, so a failure inside it cancels
                    // both and leaves the earlier filter rows in place.
                    realm.executeTransaction(transactionRealm -> saveIntelligenceFilters(transactionRealm)); // Transaction is automatically closed
                } catch (RealmException | RealmFileException e){
                    //Ignore
                    e.printStackTrace();
                }
                Toast.makeText(activity, "Intelligence filter updated", Toast.LENGTH_SHORT).show();
                activity.listAdapter.reloadData();
            } else {
                Toast.makeText(activity, "Failed to update Intelligence filter", Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Only a run without an exception reaches showResult, and then always with 0.
         */
        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            if (e == null){
                ActivitySetting activity= this.settingsRef.get();
                if (activity != null) {
                    showResult(0, activity);
                }
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivitySetting activity= this.settingsRef.get();
            if (activity != null && activity.messageStack != null) {
                activity.messageStack.removeAllViews();
                TextView view = activity.messageStack.showMessageFor("Updating your Intelligence filter...", -1);
                statusView = new WeakReference<>(view);
            }
        }
    }
    /**
     * Sends the selected user location type ids as a JSON array body, then on success stores the
     * same ids as CodeRecord rows, which the Location types cell counts.
     */
    private static class UpdateLocationTypesTask extends SolaceApiTask {
        private WeakReference<ActivitySetting> settingsRef= null;
        private WeakReference<TextView> statusView;
        private ArrayList<String> locationTypeIds;
        private UpdateLocationTypesTask(ActivitySetting activity, String userId, ArrayList<String> locationTypeIds) {
            super(activity, "internal/updateUserUserLocationTypes",
                    String.format("userId=%s", userId));
            settingsRef = new WeakReference<>(activity);
            this.locationTypeIds = locationTypeIds;

            JSONArray json = new JSONArray();
            if (locationTypeIds != null) {
                for (int i = 0; i < locationTypeIds.size(); i++) {
                    // Two fixed type ids are kept out of the request body but not out of
                    // locationTypeIds, so they are still saved locally; e.g. [A, one fixed id, B]
                    // sends [A, B] and stores three rows.
                    if (!locationTypeIds.get(i).equals("c3454266-171c-45ca-82f7-c1e7bf63966e") &&  !locationTypeIds.get(i).equals("7b44da94-deB5-42d9-a781-12a100e74be8")){
                        json.put(locationTypeIds.get(i));
                    }
                }
            } else json.put("");
            setHttpMethod(HttpTask.HttpMethod.PUT);
            setHttpBody(new HttpTask.RawBody(jsonAsBytes(json), "application/json"));
        }

        /**
         * Replaces all CodeRecord rows with the ids in locationTypeIds inside the caller's
         * transaction.
         */
        private void saveLocationTypes(Realm realm) {
            realm.where(CodeRecord.class).findAll().deleteAllFromRealm();
            for (String locationTypeId : locationTypeIds) {
                realm.copyToRealmOrUpdate(new CodeRecord(locationTypeId));
            }
        }
        protected void showResult(Integer result, ActivitySetting activity) {
            if (activity.messageStack != null) {
                TextView view = statusView.get();
                if (activity.messageStack != null && view != null) {
                    // Unlike the tasks that recolour the progress view, this one drops it and
                    // shows a new success or error message, each created with 3000.
                    activity.messageStack.removeAllViews();
                    if (result == 0) {
                        activity.messageStack.createSuccessMessage("Location type filter updated", 3000);
                    }
                    else {
                        activity.messageStack.createErrorMessage("Failed to update Location type filter", 3000);
                    }
                }
            }
            //save location types
            if (result == 0) {
                try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                    realm.executeTransaction(transactionRealm -> saveLocationTypes(transactionRealm)); // Transaction is automatically closed
                } catch (RealmException | RealmFileException e){
                    //Ignore
                    e.printStackTrace();
                }
                Toast.makeText(activity, "Location type filter updated", Toast.LENGTH_SHORT).show();
                activity.listAdapter.reloadData();
            } else {
                Toast.makeText(activity, "Failed to update Location type filter", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            // As in the other filter tasks, showResult runs only after a run without an exception,
            // with 0.
            if (e == null){
                ActivitySetting activity= this.settingsRef.get();
                if (activity != null) {
                    showResult(0, activity);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivitySetting  activity= this.settingsRef.get();
            if (activity != null && activity.messageStack != null) {
                activity.messageStack.removeAllViews();
                TextView view = activity.messageStack.showMessageFor("Updating your Location Type filter...", -1);
                statusView = new WeakReference<>(view);
            }
        }
    }
    /**
     * Sends the selected vessel ids, in list order, as a JSON array body; on success the ids
     * replace the stored VesselIdentity rows that the Vessels cell counts.
     */
    private static class UpdateVesselsTask extends SolaceApiTask {
        private WeakReference<ActivitySetting> settingsRef= null;
        private WeakReference<TextView> statusView;
        private ArrayList<String> vesselIds;
        public UpdateVesselsTask(ActivitySetting activity, String userId, ArrayList<String> vesselIds)
        {
            super(activity, "internal/updateUserVessels",
                    String.format("userId=%s", userId));
            settingsRef = new WeakReference<>(activity);
            this.vesselIds = vesselIds;

            JSONArray json = new JSONArray();
            for (int i = 0; i < vesselIds.size(); i++) {
                json.put(vesselIds.get(i));
            }
            setHttpMethod(HttpTask.HttpMethod.PUT);
            setHttpBody(new HttpTask.RawBody(jsonAsBytes(json), "application/json"));
        }

        private void saveVessels(Realm realm) {
            realm.where(VesselIdentity.class).findAll().deleteAllFromRealm();
            for (String vesselId : vesselIds) {
                realm.copyToRealmOrUpdate(new VesselIdentity(vesselId));
            }
        }
        protected void showResult(Integer result, ActivitySetting activity) {
            if (activity.messageStack != null) {
                TextView view = statusView.get();
                if (activity.messageStack != null && view != null) {
                    if (result == 0) {
                        view.setText("Vessel filter updated");
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.green));
                        activity.messageStack.removeMessage(view, 3000);
                    }
                    else {
                        view.setText("Failed to update vessel filter");
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));
                        activity.messageStack.removeMessage(view, 0);
                    }
                }
            }
            //save vessels
            if (result == 0) {
                try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                    realm.executeTransaction(transactionRealm -> saveVessels(transactionRealm)); // Transaction is automatically closed
                } catch (RealmException | RealmFileException e){
                    //Ignore
                    e.printStackTrace();
                }
                Toast.makeText(activity, "Vessel filter updated", Toast.LENGTH_SHORT).show();
                activity.listAdapter.reloadData();
            } else {
                Toast.makeText(activity, "Failed to update vessel filter", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            if (e == null){
                ActivitySetting  activity= this.settingsRef.get();
                if (activity != null) {
                    showResult(0, activity);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivitySetting  activity= this.settingsRef.get();
            if (activity != null && activity.messageStack != null) {
                activity.messageStack.removeAllViews();
                TextView view = activity.messageStack.showMessageFor("Updating your Vessel filter...", -1);
                statusView = new WeakReference<>(view);
            }
        }
    }
    /**
     * Same flow as the vessel task for premise ids: a JSON array body, then on success the ids
     * replace the IdentifierRecord rows.
     */
    private static class UpdatePremisesTask extends SolaceApiTask {
        private WeakReference<ActivitySetting> settingsRef= null;
        private WeakReference<TextView> statusView;
        private ArrayList<String> premiseIds;
        public UpdatePremisesTask(ActivitySetting activity, String userId, ArrayList<String> premiseIds)
        {
            super(activity, "internal/updateUserPremises",
                    String.format("userId=%s", userId));
            settingsRef = new WeakReference<>(activity);
            this.premiseIds = premiseIds;

            JSONArray json = new JSONArray();
            for (int i = 0; i < premiseIds.size(); i++) {
                json.put(premiseIds.get(i));
            }
            setHttpMethod(HttpTask.HttpMethod.PUT);
            setHttpBody(new HttpTask.RawBody(jsonAsBytes(json), "application/json"));
        }

        private void savePremises(Realm realm) {
            realm.where(IdentifierRecord.class).findAll().deleteAllFromRealm();
            for (String premiseId : premiseIds) {
                realm.copyToRealmOrUpdate(new IdentifierRecord(premiseId));
            }
        }
        protected void showResult(Integer result, ActivitySetting activity) {
            if (activity.messageStack != null) {
                TextView view = statusView.get();
                if (activity.messageStack != null && view != null) {
                    if (result == 0) {
                        view.setText("Premise filter updated");
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.green));
                        activity.messageStack.removeMessage(view, 3000);
                    }
                    else {
                        view.setText("Failed to update premise filter");
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));
                        activity.messageStack.removeMessage(view, 0);
                    }
                }
            }
            //save Premises
            if (result == 0) {
                try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                    realm.executeTransaction(transactionRealm -> savePremises(transactionRealm)); // Transaction is automatically closed
                } catch (RealmException | RealmFileException e){
                    //Ignore
                    e.printStackTrace();
                }
                Toast.makeText(activity, "Premise filter updated", Toast.LENGTH_SHORT).show();
                activity.listAdapter.reloadData();
            } else {
                Toast.makeText(activity, "Failed to update premise filter", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            if (e == null){
                ActivitySetting  activity= this.settingsRef.get();
                if (activity != null) {
                    showResult(0, activity);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivitySetting  activity= this.settingsRef.get();
            if (activity != null && activity.messageStack != null) {
                activity.messageStack.removeAllViews();
                TextView view = activity.messageStack.showMessageFor("Updating your Premise filter...", -1);
                statusView = new WeakReference<>(view);
            }
        }
    }
    /**
     * Passes the country ids and notification flag to the FiltersApi superclass constructor. This
     * subclass adds the progress display and, on success, the local copy as TypeRecord rows, which
     * the Countries cell counts.
     */
    private static class UpdateCountryFilterTask extends FiltersApi.UpdateCountryFiltersTask {
        private WeakReference<ActivitySetting> settingsRef= null;
        private WeakReference<TextView> statusView;
        private HashSet<UUID> countryIds;

        public UpdateCountryFilterTask(ActivitySetting activity, HashSet<UUID> countryIds, boolean notification) {
            super(activity, countryIds, notification);
            settingsRef = new WeakReference<>(activity);
            this.countryIds = countryIds;
        }
        /**
         * Ids are stored in UUID string form and replace every earlier TypeRecord row.
         */
        private void saveCountries(Realm realm) {
            realm.where(TypeRecord.class).findAll().deleteAllFromRealm();
            for (UUID country : countryIds) {
                realm.copyToRealmOrUpdate(new TypeRecord(country.toString()));
            }
        }
        protected void showResult(Integer result, ActivitySetting activity) {
            if (activity.messageStack != null) {
                TextView view = statusView.get();
                if (activity.messageStack != null && view != null) {
                    if (result == 0) {
                        view.setText("Country filter updated");
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.green));
                        activity.messageStack.removeMessage(view, 3000);
                    }
                    else {
                        view.setText("Failed to update Country filter");
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));
                        activity.messageStack.removeMessage(view, 0);
                    }
                }
            }
            //save country filters
            if (result == 0) {
                try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                    realm.executeTransaction(transactionRealm -> saveCountries(transactionRealm)); // Transaction is automatically closed
                } catch (RealmException | RealmFileException e){
                    //Ignore
                    e.printStackTrace();
                }
                Toast.makeText(activity, "Country filter updated", Toast.LENGTH_SHORT).show();
                activity.listAdapter.reloadData();
            } else {
                Toast.makeText(activity, "Failed to update Country filter", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            if (e == null){
                ActivitySetting  activity= this.settingsRef.get();
                if (activity != null) {
                    showResult(0, activity);
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivitySetting  activity= this.settingsRef.get();
            if (activity != null && activity.messageStack != null) {
                activity.messageStack.removeAllViews();
                TextView view = activity.messageStack.showMessageFor("Updating your Country filter...", -1);
                statusView = new WeakReference<>(view);
            }
        }
    }
    /**
     * PUTs the past itinerary day count as a query parameter; on success it writes the count to
     * the settings record and rebuilds the static cache from it.
     */
    private static class UpdateNDaysPastTask extends SolaceApiTask {
        private WeakReference<ActivitySetting> settingsRef= null;
        private WeakReference<TextView> statusView;
        private int nDaysPast;

        /**
         * The number is formatted with Locale.US. The only caller passes at most 21.
         */
        UpdateNDaysPastTask(ActivitySetting activity, String userId, int nDaysPast){
            super(activity, "userSettings/nDaysPastItinerary",
                    String.format(Locale.US, "userId=%s&nDaysPastItinerary=%d",
                            userId, nDaysPast));
            setHttpMethod(HttpTask.HttpMethod.PUT);
            settingsRef = new WeakReference<>(activity);
            this.nDaysPast = nDaysPast;
        }

        private void saveNDaysPast(UserSettingsRecord userSettings, Realm realm) {
            userSettings.updateNDaysPastItinerary(nDaysPast);
            realm.copyToRealmOrUpdate(userSettings);
            // Rebuilding the cache from the changed record lets the Number of days in past cell
            // show the new count after the reload.
            ActivitySetting.userSettings = new UserSettings(userSettings);
        }

        protected void showResult(int result, ActivitySetting activity) {
            if (activity.messageStack != null) {
                TextView view = statusView.get();
                if (activity.messageStack != null && view != null) {
                    activity.messageStack.removeAllViews();
                    if (result == 0)
                        activity.messageStack.createSuccessMessage("Filter updated", 3000);
                    else
                        activity.messageStack.createErrorMessage("Failed to update Filter", 3000);
                }
            }
            //update Realm
            if (result == 0) {
                try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                    // With no stored settings record, neither Realm nor the cache changes, yet the
                    // toast below still reports success.
                    UserSettingsRecord userSettingsRecord = realm.where(UserSettingsRecord.class).findFirst();
                    if (userSettingsRecord != null) {
                        realm.executeTransaction(transactionRealm -> saveNDaysPast(userSettingsRecord, transactionRealm)); // Transaction is automatically closed
                    }
                } catch (RealmException | RealmFileException e){
                    //Ignore
                    e.printStackTrace();
                }
                Toast.makeText(activity, "Filter updated", Toast.LENGTH_SHORT).show();
                activity.listAdapter.reloadData();
            } else {
                Toast.makeText(activity, "Failed to update Filter", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            if (e == null){
                ActivitySetting  activity= this.settingsRef.get();
                if (activity != null) {
                    showResult(0, activity);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivitySetting  activity= this.settingsRef.get();
            if (activity != null && activity.messageStack != null) {
                activity.messageStack.removeAllViews();
                TextView view = activity.messageStack.showMessageFor("Updating your Filter...", -1);
                statusView = new WeakReference<>(view);
            }
        }
    }
    /**
     * Same flow as UpdateNDaysPastTask for the future itinerary day count, which saveFutureDays
     * passes without an upper limit.
     */
    private static class UpdateNDaysFutureTask extends SolaceApiTask {
        private WeakReference<ActivitySetting> settingsRef= null;
        private WeakReference<TextView> statusView;
        private int nDaysFuture;

        UpdateNDaysFutureTask(ActivitySetting activity, String userId, int nDaysFuture){
            super(activity, "userSettings/nDaysFutureItinerary",
                    String.format(Locale.US, "userId=%s&nDaysFutureItinerary=%d",
                            userId, nDaysFuture));
            setHttpMethod(HttpTask.HttpMethod.PUT);
            settingsRef = new WeakReference<>(activity);
            this.nDaysFuture = nDaysFuture;
        }

        private void saveNDaysFuture(UserSettingsRecord userSettings, Realm realm) {
            userSettings.updateNDaysFutureItinerary(nDaysFuture);
            realm.copyToRealmOrUpdate(userSettings);
            // As in the past-days task, the cache is rebuilt from the changed record, so the
            // future-days cell reads the new count.
            ActivitySetting.userSettings = new UserSettings(userSettings);
        }

        protected void showResult(int result, ActivitySetting activity) {
            if (activity.messageStack != null) {
                TextView view = statusView.get();
                if (activity.messageStack != null && view != null) {
                    activity.messageStack.removeAllViews();
                    if (result == 0)
                        activity.messageStack.createSuccessMessage("Filter updated", 3000);
                    else
                        activity.messageStack.createErrorMessage("Failed to update Filter", 3000);
                }
            }
            //update Realm
            if (result == 0) {
                try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                    UserSettingsRecord userSettingsRecord = realm.where(UserSettingsRecord.class).findFirst();
                    if (userSettingsRecord != null) {
                        realm.executeTransaction(transactionRealm -> saveNDaysFuture(userSettingsRecord, transactionRealm)); // Transaction is automatically closed
                    }
                } catch (RealmException | RealmFileException e){
                    //Ignore
                    e.printStackTrace();
                }
                Toast.makeText(activity, "Filter updated", Toast.LENGTH_SHORT).show();
                activity.listAdapter.reloadData();
            } else {
                Toast.makeText(activity, "Failed to update Filter", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            if (e == null){
                ActivitySetting  activity= this.settingsRef.get();
                if (activity != null) {
                    showResult(0, activity);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivitySetting  activity= this.settingsRef.get();
            if (activity != null && activity.messageStack != null) {
                activity.messageStack.removeAllViews();
                TextView view = activity.messageStack.showMessageFor("Updating your Filter...", -1);
                statusView = new WeakReference<>(view);
            }
        }
    }
    /*======================================================
    Data Loading Tasks
    =======================================================*/
    private static class LoadCountryTypesTask extends JsonArrayApiAsyncTask {
        private AppPreferences prefs;
        public LoadCountryTypesTask(Context appContext) {
            super(new SecurePreferencesManager(appContext).getAuthCode(), "countryDetails/typesWithRisks", null);
            this.prefs= new AppPreferences(appContext);
        }
        private void saveCountryTypes(JSONArray json, Realm realm) {
            // Old rows are deleted before parsing. A JSONException stops the loop and is passed to
            // onPostExecute; because it is caught inside the transaction, the deletion and the
            // rows written so far are still committed.
            realm.where(CountryDetailRecord.class).findAll().deleteAllFromRealm();
            try {
                for (int i = 0; i < json.length(); i++) {
                    realm.copyToRealmOrUpdate(new CountryDetailRecord(json.getJSONObject(i)));
                }
            } catch (JSONException e) {
                onPostExecute( e);
            }

        }
        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
        }
        @Override
        protected void readJson(JSONArray json) {
            // Writes to the default Realm instance, the same one the overlay picker opens, rather
            // than the configured instance the update tasks use.
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(transactionRealm -> saveCountryTypes(json, transactionRealm)); // Transaction is automatically closed
            }
        }
    }

    /*======================================================
    GUI methods
    =======================================================*/
    @NonNull
    private String describeCountries(int nCountries, int maxCountries, String emptyString) {
        // A zero maximum returns "No countries" before the negative check runs. Otherwise the
        // result is count/max followed by "countr" and the ending chosen by AppUtils.pluralYOrIes,
        // e.g. 3 of 195 gives "3/195 countr" plus that ending.
        if (maxCountries == 0){
            return "No countries";
        }

        if (nCountries < 0) {
            throw new IllegalArgumentException("nCountries must be >= 0");
        }

        return nCountries +  "/"  + maxCountries + " countr" +  AppUtils.pluralYOrIes(nCountries);
    }

    /**
     * A zero maximum gives "No vessels" and a zero count gives emptyString. Otherwise only the
     * count is shown, e.g. 2 of 10 gives "2 vessel" plus the AppUtils.pluralSuffix ending.
     */
    @NonNull
    private String describeVessels(int nVessels, int maxVessels, String emptyString) {
        if (maxVessels == 0){
            return "No vessels";
        }
        String description;
        if (nVessels < 0) {
            throw new IllegalArgumentException("nVessels must be >= 0");
        }
        if (nVessels == 0)
            description = emptyString;
        else description = nVessels + " vessel" + AppUtils.pluralSuffix(nVessels);
        return description;
    }
    /**
     * There is no zero-maximum case here. A zero count gives emptyString, a count at or above the
     * maximum gives "All types" (e.g. 8 of 8), and otherwise 3 of 8 gives "3/8 type" plus the
     * plural ending. A positive count with a zero maximum also reads "All types".
     */
    @NonNull
    private String describeLocationTypes(int nTypes, int maxTypes, String emptyString) {
        if (nTypes < 0) {
            throw new IllegalArgumentException("nTypes must be >= 0");
        }

        String description;
        if (nTypes ==  0)
            description = emptyString;
        else if (nTypes >= maxTypes)
            description = "All types";
        else description = nTypes+"/" + maxTypes + " type" + AppUtils.pluralSuffix(nTypes);
        return description;
    }
    /**
     * Works like describeCountries: "No premise groups" for a zero maximum, otherwise count/max
     * groups, e.g. 1 of 4 gives "1/4 group" plus the plural ending.
     */
    @NonNull
    private String describePremiseGroups(int nGroups, int maxGroups, String emptyString) {
        if (maxGroups == 0){
            return "No premise groups";
        }
        if (nGroups < 0) {
            throw new IllegalArgumentException("nPremises must be >= 0");
        }
        return nGroups + "/"+ maxGroups+ " group" + AppUtils.pluralSuffix(nGroups);
    }
    /**
     * There are four cases. Both zero give emptyString, and only risks give "n risk" with its
     * ending. Only categories give "n Categor" with the y or ies ending. Both give the category
     * text, a space, then the risk count and R.string.risk_name with its ending.
     */
    @NonNull
    private String describeIntelligenceTypes(final int nCategories, final int nRisks, String emptyString) {
        if (nCategories < 0) {
            throw new IllegalArgumentException("nCategories must be >= 0");
        }
        if (nRisks < 0) {
            throw new IllegalArgumentException("nRisks must be >= 0");
        }
        String description;
        if (nCategories == 0 && nRisks == 0)
            description = emptyString;
        else if (nCategories == 0)
            description = nRisks + " risk" + AppUtils.pluralSuffix(nRisks);
        else if (nRisks == 0)
            description = nCategories + " Categor" + AppUtils.pluralChoose(nCategories, "y", "ies") ;
        else description = nCategories + " Categor" + AppUtils.pluralChoose(nCategories, "y", "ies")
                        + " " + nRisks + " " + getString(R.string.risk_name) +  AppUtils.pluralSuffix(nRisks);
        return description;
    }

    /**
     * Adds messageStack to the root layout above the list. New generated ids are given to the root
     * and the stack before the ConstraintSet is cloned, so both can be referenced. The stack is
     * pinned to the root's sides and under the toolbar, and bringToFront keeps it drawn over the
     * list added earlier in onCreate.
     */
    private void setupMessageStack() {
        ConstraintLayout parent = findViewById(R.id.parent);
        messageStack = new AppMessageStackView(this);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        messageStack.setLayoutParams(lp);

        parent.setId(AppUtils.newViewId());
        messageStack.setId(AppUtils.newViewId());
        parent.addView(messageStack);
        messageStack.bringToFront();
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(parent);
        constraints.connect(messageStack.getId(), ConstraintSet.LEFT, parent.getId(), ConstraintSet.LEFT);
        constraints.connect(messageStack.getId(), ConstraintSet.RIGHT, parent.getId(), ConstraintSet.RIGHT);
        constraints.connect(messageStack.getId(), ConstraintSet.START, parent.getId(), ConstraintSet.START);
        constraints.connect(messageStack.getId(), ConstraintSet.END, parent.getId(), ConstraintSet.END);
        constraints.connect(messageStack.getId(), ConstraintSet.TOP, R.id.toolbar, ConstraintSet.BOTTOM);
        constraints.applyTo(parent);
    }

    /**
     * Rebuilds sectionTitles and sections from the cached subscription. MAP and ACCOUNT always
     * appear, ALERTS only with the alerts option and VESSELS with the vessels option. LOCATIONS
     * appears with alerts or for either of two fixed customer ids, and ITINERARY for every other
     * customer. It reads the static userSettings, so onCreate loads that first.
     */
    private void buildSettingsList(){
        UserSubscription subscription = SubscriptionCache.getSubscription();
        sectionTitles = new ArrayList<>();
        sections = new ArrayList<>();
        sectionTitles.add("MAP");
        ArrayList<CellFactory> mapSection = new ArrayList<>();
        //Add the clustering toggle
        mapSection.add(new CellFactory() {
            @Override
            public void onClick(@NotNull View cellView) {
                SwitchCompat cellSwitch = cellView.findViewById(R.id.cellSwitch);
                if (cellSwitch != null) {
                    // A tap on the row flips the stored flag and sets the switch to match.
                    boolean on = !getSettingsStore().isClustering();
                    getSettingsStore().setClustering(on);
                    cellSwitch.setChecked(on);
                }
            }

            @Override
            public View inflate(LayoutInflater inflater, View recycledView, ViewGroup parent) {
                View cellView = inflater.inflate(R.layout.title_description_switch_cell, parent, false);
                TextView titleView = cellView.findViewById(R.id.titleTextView);
                TextView descriptionView = cellView.findViewById(R.id.descriptionTextView);
                SwitchCompat cellSwitch = cellView.findViewById(R.id.cellSwitch);
                // A tap on the switch itself has already flipped its checked state, so this
                // listener only flips the stored flag to match.
                cellSwitch.setOnClickListener(view -> toggleClustering(view));
                titleView.setText("Clustering");
                descriptionView.setText("Allow map clustering");

                cellSwitch.setChecked(getSettingsStore().isClustering());
                return cellView;
            }
            private void toggleClustering (View view) {
                getSettingsStore().setClustering(!getSettingsStore().isClustering());
            }
        });
        //Add the Map Overlay Risk Picker
        mapSection.add(new CellFactory() {
            @Override
            public void onClick(@NotNull View cellView) {
                showMapOverlayRiskPicker();
            }
            @Override
            public View inflate(LayoutInflater inflater, View recycledView, ViewGroup parent) {
                View cellView = inflater.inflate(R.layout.title_description_detail_cell, parent, false);
                TextView titleView = cellView.findViewById(R.id.titleTextView);
                TextView descriptionView = cellView.findViewById(R.id.descriptionTextView);
                TextView detailView = cellView.findViewById(R.id.detailTextView);

                //refresh map overlays
                taskManager.startTask(new LoadCountryTypesTask(ActivitySetting.this));
                // Shows Off when the overlay is disabled, otherwise the stored type name.
                String mapOverlayTypeName = settingsStore.isOverlayEnabled() ? settingsStore.getMapOverlayTypeName() : "Off";
                titleView.setText("Risk map overlay");
                descriptionView.setText("Overlay country risk ratings on map");
                detailView.setText(mapOverlayTypeName);
                return cellView;
            }
        });
        //Add the map type
        mapSection.add(new CellFactory() {
            @Override
            public void onClick(@NotNull View cellView) {
                showMapTypePicker();
            }

            @Override
            public View inflate(LayoutInflater inflater, View recycledView, ViewGroup parent) {
                View cellView = inflater.inflate(R.layout.title_description_detail_cell, parent, false);
                TextView titleView = cellView.findViewById(R.id.titleTextView);
                TextView descriptionView = cellView.findViewById(R.id.descriptionTextView);
                TextView detailView = cellView.findViewById(R.id.detailTextView);
                titleView.setText("Map type");
                descriptionView.setText("Select which map type to use");
                // The stored map type is an index into MAP_TYPE_NAMES; the same index is the
                // picker row in showMapTypePicker and onIndexPathSelected.
                detailView.setText(MapConstants.MAP_TYPE_NAMES[settingsStore.getMapType()]);
                return cellView;
            }
        });
        sections.add(mapSection);

        if (subscription.isAlerts()) {
            sectionTitles.add("ALERTS");
            ArrayList<CellFactory> alertSection = new ArrayList<>();
            //Add the Alerts Active Since
            alertSection.add(new CellFactory() {
                @Override
                public void onClick(@NotNull View cellView) {
                    showSyncAlertsPicker();
                }
                @Override
                public View inflate(LayoutInflater inflater, View recycledView, ViewGroup parent) {
                    View cellView = inflater.inflate(R.layout.title_description_detail_cell, parent, false);
                    TextView titleView = cellView.findViewById(R.id.titleTextView);
                    TextView descriptionView = cellView.findViewById(R.id.descriptionTextView);
                    TextView detailView = cellView.findViewById(R.id.detailTextView);
                    titleView.setText("Alerts active since");
                    descriptionView.setText("How far in the past to sync intelligence alerts and user's locations");
                    // Hours become seconds for formatDuration, e.g. 48 gives 172800 seconds; with
                    // no cached settings the detail is left empty.
                    detailView.setText(userSettings == null ? null : AppUtils.formatDuration((userSettings.getAlertSinceTimeHours()*3600)) +  " ago");
                    return cellView;
                }
            });
            // The section list is added before its remaining cells, which still appear because the
            // same list object is filled afterwards.
            sections.add(alertSection);
            //Add the Alerts Intelligence Filter
            alertSection.add(new CellFactory() {
                @Override
                public void onClick(@NotNull View cellView) {
                    showIntelligenceFilter();
                }
                @Override
                public View inflate(LayoutInflater inflater, View recycledView, ViewGroup parent) {
                    View cellView = inflater.inflate(R.layout.title_description_detail_cell, parent, false);
                    TextView titleView = cellView.findViewById(R.id.titleTextView);
                    TextView descriptionView = cellView.findViewById(R.id.descriptionTextView);
                    TextView detailView = cellView.findViewById(R.id.detailTextView);
                    titleView.setText("Intelligence types");
                    descriptionView.setText("Filter intelligence alerts by category and and risk");
                    // Counts are read at each inflate, so the reload after a filter task shows the
                    // size of the newly stored selection.
                    try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                        int nCategories = realm.where(CategoryIdRecord.class).findAll().size();
                        int nRisks = realm.where(Risk2.class).findAll().size();
                        detailView.setText(describeIntelligenceTypes(nCategories, nRisks, ""));
                    } catch (RealmException | RealmFileException e){
                        //Ignore
                        e.printStackTrace();
                    }
                    return cellView;
                }
            });
            //Add the Alerts Location Type
            alertSection.add(new CellFactory() {
                @Override
                public void onClick(@NotNull View cellView) {
                    showUserLocationTypeFilter();
                }
                @Override
                public View inflate(LayoutInflater inflater, View recycledView, ViewGroup parent) {
                    View cellView = inflater.inflate(R.layout.title_description_detail_cell, parent, false);
                    TextView titleView = cellView.findViewById(R.id.titleTextView);
                    TextView descriptionView = cellView.findViewById(R.id.descriptionTextView);
                    TextView detailView = cellView.findViewById(R.id.detailTextView);
                    titleView.setText("Location types");
                    descriptionView.setText("Filter user's location by type");
                    try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                        // The selected count is the CodeRecord rows; the maximum is all
                        // UserLocationType2 rows.
                        int nLocationTypes = realm.where(UserLocationType2.class).findAll().size();
                        List<CodeRecord> locationTypes = realm.where(CodeRecord.class).findAll();
                        if (locationTypes == null) {
                            throw new RuntimeException("IllegalStateException");
                        }
                        detailView.setText(describeLocationTypes(locationTypes.size(), nLocationTypes, "0/8 types"));
                    } catch (RealmException | RealmFileException e){
                        //Ignore
                        e.printStackTrace();
                    }
                    return cellView;
                }
            });
            //Add the Alerts Countries
            alertSection.add(new CellFactory() {
                @Override
                public void onClick(@NotNull View cellView) {
                    showCountryFilter();
                }
                @Override
                public View inflate(LayoutInflater inflater, View recycledView, ViewGroup parent) {
                    View cellView = inflater.inflate(R.layout.title_description_detail_cell, parent, false);
                    TextView titleView = cellView.findViewById(R.id.titleTextView);
                    TextView descriptionView = cellView.findViewById(R.id.descriptionTextView);
                    TextView detailView = cellView.findViewById(R.id.detailTextView);
                    titleView.setText("Countries");
                    descriptionView.setText("Filter intelligence and user's locations by country");
                    try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                        int nCountries = realm.where(TypeRecord.class).findAll().size();
                        // The count is the saved TypeRecord rows and the maximum is every stored
                        // Country2 row.
                        int maxCountries = realm.where(Country2.class).findAll().size();
                        detailView.setText(describeCountries(nCountries, maxCountries, ""));
                    } catch (RealmException | RealmFileException e) {
                        //Ignore
                        e.printStackTrace();
                    }
                    return cellView;
                }
            });
        }
        if (subscription.isVessels()) {
            sectionTitles.add("VESSELS");
            ArrayList<CellFactory> vesselSection = new ArrayList<>();
            //Add the vessel filter
            vesselSection.add(new CellFactory() {
                @Override
                public void onClick(@NotNull View cellView) {
                    showVesselFilter();
                }

                @Override
                public View inflate(LayoutInflater inflater, View recycledView, ViewGroup parent) {
                    View cellView = inflater.inflate(R.layout.title_description_detail_cell, parent, false);
                    TextView titleView = cellView.findViewById(R.id.titleTextView);
                    TextView descriptionView = cellView.findViewById(R.id.descriptionTextView);
                    TextView detailView = cellView.findViewById(R.id.detailTextView);
                    titleView.setText("Vessels");
                    descriptionView.setText("Filter by vessel");
                    try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                        int nVessels = realm.where(VesselIdentity.class).findAll().size();
                        // Selected vessels are the VesselIdentity rows, and the maximum is all
                        // VesselDetails rows.
                        int maxVessels = realm.where(VesselDetails.class).findAll().size();
                        detailView.setText(describeVessels(nVessels, maxVessels, ""));
                    } catch (RealmException | RealmFileException e) {
                        //Ignore
                        e.printStackTrace();
                    }
                    return cellView;
                }
            });
            sections.add(vesselSection);
        }
        // Two fixed customer ids get the Locations section even without the alerts option.
        if (subscription.isAlerts()
                || Customer.getCustomerId().equals("68647e3c-583c-11ec-bf63-0242ac130002")
                || Customer.getCustomerId().equals("0ba1004f-74df-fa24-9fe4-bafc3987adfd")) {
            sectionTitles.add("LOCATIONS");
            ArrayList<CellFactory> locationSection = new ArrayList<>();
            //Add the Location Picker
            locationSection.add(new CellFactory() {
                @Override
                public void onClick(@NotNull View cellView) {
                    showLocationFilter();
                }

                @Override
                public View inflate(LayoutInflater inflater, View recycledView, ViewGroup parent) {
                    View cellView = inflater.inflate(R.layout.title_description_detail_cell, parent, false);
                    TextView titleView = cellView.findViewById(R.id.titleTextView);
                    TextView descriptionView = cellView.findViewById(R.id.descriptionTextView);
                    TextView detailView = cellView.findViewById(R.id.detailTextView);
                    titleView.setText("Locations");
                    descriptionView.setText("Filter your custom location markers");
                    try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                        // The count comes from the ValueRecord rows and the maximum from the
                        // PremiseGroup2 rows.
                        int nValues = realm.where(ValueRecord.class).findAll().size();
                        int nGroupIds = realm.where(PremiseGroup2.class).findAll().size();
                        detailView.setText(describePremiseGroups(nValues, nGroupIds, ""));
                    } catch (RealmException | RealmFileException e) {
                        //Ignore
                        e.printStackTrace();
                    }
                    return cellView;
                }
            });
            sections.add(locationSection);
        }
        // The same two customer ids fall into the empty branch, so they get no Itinerary section.
        if (Customer.getCustomerId().equals("68647e3c-583c-11ec-bf63-0242ac130002")
                || Customer.getCustomerId().equals("0ba1004f-74df-fa24-9fe4-bafc3987adfd")) {
        }else {
            // Kept as a single instance, so the show-all toggle can insert and remove this exact
            // cell in the section list.
            class FutureDaysCell implements CellFactory {

                View cellView;

                @Override
                public void onClick(@NotNull View cellView) {
                    showFutureDaysDialog();

                }

                @Override
                public View inflate(LayoutInflater inflater, View recycledView, ViewGroup parent) {

                    cellView = inflater.inflate(R.layout.title_description_detail_cell, parent, false);
                    TextView titleView = cellView.findViewById(R.id.titleTextView);
                    TextView descriptionView = cellView.findViewById(R.id.descriptionTextView);
                    TextView detailView = cellView.findViewById(R.id.detailTextView);
                    titleView.setText("Number of days in future");
                    descriptionView.setText("How many days in the future would you like\nto sync itinerary");
                    detailView.setText(userSettings == null ? null : userSettings.getnDaysFutureItinerary() +  " days");
                    return cellView;
                }
            }

            FutureDaysCell futureDaysCell;
            sectionTitles.add("ITINERARY");
            ArrayList<CellFactory> itinerarySection = new ArrayList<>();

            futureDaysCell = new FutureDaysCell();
            // Add the show all future cell
            itinerarySection.add(new ShowAllFutureItineraryCell(this, itinerarySection, futureDaysCell));
            // Having no cached settings counts as show all, so the future-days cell starts hidden.
            // When shown, it sits right after the switch, which is where the toggle listener
            // expects it.
            showAllFutureItinerary = userSettings == null || userSettings.isShowAllFutureItinerary();
            // If we aren't showing all future, add the number of days cell
            if (!showAllFutureItinerary) {
                itinerarySection.add(futureDaysCell);
            }
            // The past-days cell is always present, after the future-days cell when that cell is
            // shown.
            itinerarySection.add(new CellFactory() {
                @Override
                public void onClick(@NotNull View cellView) {
                    showPastDaysDialog();

                }

                @Override
                public View inflate(LayoutInflater inflater, View recycledView, ViewGroup parent) {
                    View cellView = inflater.inflate(R.layout.title_description_detail_cell, parent, false);
                    TextView titleView = cellView.findViewById(R.id.titleTextView);
                    TextView descriptionView = cellView.findViewById(R.id.descriptionTextView);
                    TextView detailView = cellView.findViewById(R.id.detailTextView);
                    titleView.setText("Number of days in past");
                    descriptionView.setText("How many days in the past would you like\nto sync itinerary");
                    detailView.setText(userSettings == null ? null : userSettings.getnDaysPastItinerary() +  " days");
                    return cellView;
                }
            });
            sections.add(itinerarySection);

        }
        // The account section is always last, so its title is the final entry in sectionTitles.
        sectionTitles.add("ACCOUNT");
        ArrayList<CellFactory> accountSection = new ArrayList<>();
        accountSection.add(new CellFactory() {
            @Override
            public void onClick(@NotNull View cellView) {
                showChangePassword();
            }

            @Override
            public View inflate(LayoutInflater inflater, View recycledView, ViewGroup parent) {
                View cellView = inflater.inflate(R.layout.title_description_cell, parent, false);
                TextView titleView = cellView.findViewById(R.id.titleTextView);
                TextView descriptionView = cellView.findViewById(R.id.descriptionTextView);
                titleView.setText("Change password");
                descriptionView.setText("Update your " + getString(R.string.app_name) + " password");
                return cellView;
            }
        });
        accountSection.add(new CellFactory() {
            @Override
            public void onClick(@NotNull View cellView) {
                showAccountDetails();
            }

            @Override
            public View inflate(LayoutInflater inflater, View recycledView, ViewGroup parent) {
                View cellView = inflater.inflate(R.layout.title_description_cell, parent, false);
                TextView titleView = cellView.findViewById(R.id.titleTextView);
                TextView descriptionView = cellView.findViewById(R.id.descriptionTextView);
                titleView.setText("Account details");
                descriptionView.setText("Update your " + getString(R.string.app_name) + " account details");
                return cellView;
            }
        });
        sections.add(accountSection);
    }
    /**
     * Runs after every back stack change. With nothing left, the main list is in front again, so
     * the sub-screen state, title and colours are reset. With one entry a country filter screen is
     * refreshed, and with two a country summary rebuilds its table. From three entries up,
     * inSubScreen decides the default colours and the stored title is shown.
     */
    @Override
    public void onBackStackChanged() {
        FragmentManager manager = getSupportFragmentManager();
        int backStackEntryCount = manager.getBackStackEntryCount();
        if(backStackEntryCount == 0) {
            applyThemeColors();
            inSubScreen = false;
            toolbarTitle = null;
            selectedSetting = null;
            if (actionBar != null) {
                actionBar.setTitle("Settings");
            }
        } else if (backStackEntryCount == 1) {
            List<Fragment> fragments = manager.getFragments();
            // Only the fragment at position 0 of the manager's list is checked, and only a
            // CountryFiltersFragment is refreshed.
            Fragment fragment = fragments.get(0);
            if (fragment instanceof CountryFiltersFragment) {
                ((CountryFiltersFragment)fragment).refresh();
            }
        } else if (backStackEntryCount == 2) {
            List<Fragment> fragments = manager.getFragments();
            // Position 1 is checked here, and only a CountrySummaryFragment has its table rebuilt.
            Fragment fragment = fragments.get(1);
            if (fragment instanceof CountrySummaryFragment) {
                ((CountrySummaryFragment)fragment).setupTableView();
            }
        } else {
            if (inSubScreen) {
                applyDefaultColors();
            }
            if (toolbarTitle != null && actionBar != null) {
                actionBar.setTitle(toolbarTitle);
            }
        }
    }
    /*======================================================
    Subscreen Launchers
    =======================================================*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The layout and toolbar come first, then the saved title, picker and
        // colour state are restored. userSettings is loaded before buildSettingsList reads it, and
        // the message stack is added after the list so it sits above it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_container);
        initToolbar();
        if (savedInstanceState != null) {
            toolbarTitle = savedInstanceState.getString("com.solaceglobal.toolbarTitle");
            selectedSetting = (SettingSelection) savedInstanceState.getSerializable("com.solaceglobal.singleSelectionFragmentId");
            inSubScreen = savedInstanceState.getBoolean("com.solaceglobal.solaceTheme");
        }
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(toolbarTitle == null ? "Settings" :  toolbarTitle);
        }

        // Start the task manager
        taskManager = new TaskManager(this);

        //Load user settings
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            // Only the first record is read; with none, the static cache keeps whatever an earlier
            // instance of this activity left in it.
            UserSettingsRecord userSettingsRecord = realm.where(UserSettingsRecord.class).findFirst();
            if (userSettingsRecord != null)
                userSettings = new UserSettings(userSettingsRecord);
        } catch (RealmException | RealmFileException e) {
            e.printStackTrace();
        }

        buildSettingsList();
        ViewGroup container = findViewById(R.id.container);
        listAdapter = new GroupedTableAdapter(this, sectionTitles, sections);
        listAdapter.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(listAdapter);
        setupMessageStack();
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Restores the colours that match the restored inSubScreen flag.
        if (inSubScreen)
            applyDefaultColors();
        else
            applyThemeColors();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the ones read in onCreate; a null title or selection is not saved and
        // restores as null.
        if (toolbarTitle != null) {
            outState.putString("com.solaceglobal.toolbarTitle", toolbarTitle);
        }

        if (selectedSetting != null) {
            outState.putSerializable("com.solaceglobal.singleSelectionFragmentId", selectedSetting);
        }
        outState.putBoolean("com.solaceglobal.solaceTheme", inSubScreen);
        super.onSaveInstanceState(outState);
    }

    /**
     * Filter screens are added over the list rather than replacing it, with a back stack entry so
     * back pops them. The tag lets onBackPressed find this fragment and read its selection.
     */
    private void showVesselFilter() {
        currentScreenTag = VesselSelectFragment.TAG;
        VesselSelectFragment fragment = VesselSelectFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right,
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_right,
                R.anim.slide_out_to_right);
        transaction.addToBackStack(null);
        transaction.add(R.id.container, fragment, currentScreenTag).commit();
        if(actionBar != null) {
            toolbarTitle = "Vessel Filter";
            actionBar.setTitle(toolbarTitle);
        }
    }
    private void showUserLocationTypeFilter() {
        currentScreenTag = LocationSelectFragment.TAG;
        LocationSelectFragment fragment = LocationSelectFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right,
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_right,
                R.anim.slide_out_to_right);
        transaction.addToBackStack(null);
        transaction.add(R.id.container, fragment, currentScreenTag).commit();
        if(actionBar != null) {
            toolbarTitle = "User Location Type Filter";
            actionBar.setTitle(toolbarTitle);
        }
    }
    private void showLocationFilter() {
        currentScreenTag = VesselSelectFragment.TAG;
        PremiseSelectFragment fragment;
        fragment = PremiseSelectFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right,
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_right,
                R.anim.slide_out_to_right);
        transaction.addToBackStack(null);
        transaction.add(R.id.container, fragment, currentScreenTag).commit();
        if(actionBar != null) {
            toolbarTitle = "Location Filter";
            actionBar.setTitle(toolbarTitle);
        }
    }

    private void showCountryFilter() {
        currentScreenTag = CountryFiltersFragment.TAG;
        CountryFiltersFragment fragment = CountryFiltersFragment.newInstance(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right,
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_right,
                R.anim.slide_out_to_right);
        transaction.addToBackStack(null);
        transaction.add(R.id.container, fragment, currentScreenTag).commit();
        if(actionBar != null) {
            toolbarTitle = "Country Filter";
            actionBar.setTitle(toolbarTitle);
        }
    }
    private void showIntelligenceFilter() {
        currentScreenTag = AlertsFragment.TAG;
        AlertsFragment fragment = AlertsFragment.newInstance(this, false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right,
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_right,
                R.anim.slide_out_to_right);
        transaction.addToBackStack(null);
        transaction.add(R.id.container, fragment, currentScreenTag).commit();
        if(actionBar != null) {
            toolbarTitle = "Intelligence Filter";
            actionBar.setTitle(toolbarTitle);
        }
    }
    /**
     * Focus goes to the row of the cached range, e.g. 48 hours is row 2. A missing cache reads as
     * 0, which falls back to row 0 like any unlisted value. Row labels format each option in
     * seconds. The picker is added without a tag, so currentScreenTag keeps its last value.
     */
    private void showSyncAlertsPicker() {
        selectedSetting = SettingSelection.ALERT_SINCE_TIME_HOURS;
        int sinceHours = userSettings == null ? 0 : userSettings.getAlertSinceTimeHours();
        int sinceHoursIndex = indexOfSinceHours(sinceHours);
        if (sinceHoursIndex == -1) {
            sinceHoursIndex = 0;
        }
        TablePosition focusPosition = new TablePosition(0, sinceHoursIndex);
        String[] items = new String[sinceHoursOptions.length];
        int i = 0;
        for (int h : sinceHoursOptions) {
            items[i++] = AppUtils.formatDuration(h * 3600);
        }
        TickPickerFragment fragment = TickPickerFragment.newInstance(
                new String[][]{items},
                null, new String[]{"How far in the past would you like to sync alerts"},
                focusPosition);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right,
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_right,
                R.anim.slide_out_to_right);
        transaction.addToBackStack(null);
        transaction.add(R.id.container, fragment).commit();
        if(actionBar != null) {
            toolbarTitle = "Sync alerts from";
            actionBar.setTitle(toolbarTitle);
        }
    }
    private void showMapTypePicker() {
        selectedSetting = SettingSelection.MAP_TYPE;
        // The stored map type index is used directly as the focused row.
        TablePosition focusPosition = new TablePosition(0, settingsStore.getMapType());
        TickPickerFragment fragment = TickPickerFragment.newInstance(
                new String[][]{MapConstants.MAP_TYPE_NAMES},
                null, new String[]{"Please select a map type..."},
                focusPosition);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right,
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_right,
                R.anim.slide_out_to_right);
        transaction.addToBackStack(null);
        transaction.add(R.id.container, fragment).commit();
        if(actionBar != null) {
            toolbarTitle = "Map type";
            actionBar.setTitle(toolbarTitle);
        }
    }
    /**
     * Builds the overlay rows from the stored country detail types. First comes an Overall row
     * with a null id, ticked when no overlay type is stored, then one row per record, ticked when
     * its id equals the stored type. Null records are skipped.
     */
    private void showMapOverlayRiskPicker() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<CountryDetailRecord> countryTypes = realm.where(CountryDetailRecord.class).findAll();
        ArrayList<TableRow> typesList = new ArrayList<>();
        String mapOverlayType = settingsStore.getMapOverlayType();
        typesList.add(new TableRow("Overall", null, mapOverlayType ==null)) ;
        int max = countryTypes.size();
        for (int i=0; i<max; i++){
            CountryDetailRecord type =  countryTypes.get(i);
            if (type == null) continue;
            boolean isSelected = Objects.equals(type.getCountryDetailTypeId(), settingsStore.getMapOverlayType());
            typesList.add(new TableRow(type.getCountryDetailTypeName(), type.getCountryDetailTypeId(), isSelected));
        }
        MapOverlayFragment2 fragment = MapOverlayFragment2.Companion.newInstance(typesList);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right,
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_right,
                R.anim.slide_out_to_right);
        transaction.addToBackStack(null);
        transaction.add(R.id.container, fragment).commit();
        if(actionBar != null) {
            toolbarTitle = "Map Overlay Risk Type";
            actionBar.setTitle(toolbarTitle);
        }
    }
    private void showAccountDetails() {
        // Only the title is stored here; onBackStackChanged shows it once the stack holds at least
        // three entries, and onCreate shows it after recreation. This screen slides up from the
        // bottom.
        toolbarTitle = "Account details";
        inSubScreen = true;
        AccountDetailsFragment fragment = new AccountDetailsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.bottom_up, R.anim.hold, R.anim.hold, R.anim.bottom_down);
        transaction.addToBackStack(null);
        transaction.add(R.id.container, fragment).commit();
    }
    private void showChangePassword() {
        // As with account details, the title is stored for onBackStackChanged and the screen
        // slides up from the bottom.
        toolbarTitle = "Change password";
        inSubScreen = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.bottom_up, R.anim.hold, R.anim.hold, R.anim.bottom_down);
        ChangePasswordFragment fragment = ChangePasswordFragment.newInstance("Reset your password by filling in the fields below");
        transaction.addToBackStack(null);
        transaction.add(R.id.container, fragment).commit();
    }

    /*======================================================
    Utility classes and methods
    =======================================================*/

    private int indexOfSinceHours(final int sinceHours) {
        // Linear search over sinceHoursOptions, e.g. 72 gives 3 and 5 gives -1.
        for (int i = 0; i < sinceHoursOptions.length; i++) {
            int h = sinceHoursOptions[i];
            if (sinceHours == h) {
                return i;
            }
        }
        return -1;
    }
    @NonNull
    private synchronized AppPreferences getSettingsStore() {
        if (settingsStore == null) {
            settingsStore = new AppPreferences(this);
        }
        return settingsStore;
    }
    /**
     * Compares without regard to order by sorting both lists in place. The caller's lists,
     * including those later handed to the update tasks, therefore end up sorted. E.g. [b, a] and
     * [a, b] count as unchanged, while duplicate entries still count.
     */
    private boolean hasListChanged(ArrayList<String> oldList, ArrayList<String> newList) {
        Collections.sort(oldList);
        Collections.sort(newList);
        return !oldList.equals(newList);
    }

    /**
     * Nothing is sent without a network connection. Otherwise the list stops taking taps until
     * UpdateAlertSinceTask.onPostExecute enables it again, so a second range change cannot start
     * while one is running.
     */
    private void updateAlertSinceHours(int newValue) {
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, "No internet connection, cannot update alert  range", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disable clicks until we get a response from the server
        listAdapter.setClickable(false);

        UUID userId = LoginSessionSettings.getSessionUuid();
        String userIdString = userId == null ? null : userId.toString();
        UpdateAlertSinceTask task = new UpdateAlertSinceTask(this, userIdString, newValue);
        task.execute();
    }

    /**
     * The number input class without the signed flag limits the keyboard to digits, and the cursor
     * is placed after any existing text.
     */
    private static void setupFutureDaysInput(final EditText input) {
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint("Enter number here...");
        input.setSelection((input.getText().length()));
    }

    /**
     * Empty input only shows an error; any other text is parsed and sent as is, with no range
     * limit.
     */
    private void saveFutureDays(AlertDialogFragment dialog) {
        String input = dialog.getInputText();
        if (input.isEmpty()) {
            messageStack.createErrorMessage("Please enter a number", 3000);
            return;
        }
        UUID userId = LoginSessionSettings.getSessionUuid();
        String userIdString = userId == null ? null : userId.toString();
        UpdateNDaysFutureTask updateNDaysFutureTask = new UpdateNDaysFutureTask(this, userIdString, Integer.parseInt(input));
        updateNDaysFutureTask.execute();
    }
    /**
     * Save passes the dialog to saveFutureDays, which reads its text; Cancel only closes it.
     */
    private void showFutureDaysDialog() {
        inSubScreen = true;
        AlertDialogFragment.newInstance(new AlertConfig()
                .setTitle("Number of days in future")
                .setDescription("How many in the future would you like to sync itinerary")
                .setInputListener(input -> setupFutureDaysInput(input))
                .setNegativeText("Cancel")
                .setPositiveText("Save")
                .setPositiveListener(alert -> saveFutureDays(alert)))
                .showWithTag(this);
    }

    private static void setupPastDaysInput(final EditText input) {
        // Same digit-only input set-up as the future-days dialog.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint("Enter number here...");
        input.setSelection((input.getText().length()));
    }

    private void savePastDays(AlertDialogFragment dialog) {
        String input = dialog.getInputText();
        if (input.isEmpty()) {
            messageStack.createErrorMessage("Please enter a number", 3000);
            return;
        }
        // Values above 21 are clamped, e.g. 30 becomes 21, which matches the limit stated in the
        // dialog text.
        int numberOfPastDays = Integer.parseInt(input);
        if (numberOfPastDays > 21) {
            numberOfPastDays = 21;
        }
        UUID userId = LoginSessionSettings.getSessionUuid();
        String userIdString = userId == null ? null : userId.toString();
        UpdateNDaysPastTask updateNDaysPastTask = new UpdateNDaysPastTask(this, userIdString, numberOfPastDays);
        updateNDaysPastTask.execute();
    }
    /**
     * Save passes the dialog to savePastDays, which clamps and sends the entered count.
     */
    private void showPastDaysDialog() {
        inSubScreen = true;
        AlertDialogFragment.newInstance(new AlertConfig()
                .setTitle("Number of days in past")
                .setDescription("How many in the past would you like to sync itinerary (max 21)")
                .setInputListener(input -> setupPastDaysInput(input))
                .setNegativeText("Cancel")
                .setPositiveText("Save")
                .setPositiveListener(alert -> savePastDays(alert)))
                .showWithTag(this);
    }

    /*======================================================
    Callbacks
    =======================================================*/

    @Override
    public void onIndexPathSelected(final TablePosition selected) {
        // A map type row is stored straight into preferences. An alert row maps through
        // sinceHoursOptions (e.g. row 3 gives 72) and starts the server update only when it
        // differs from the cache or there is no cache. With no picker recorded, the method returns
        // without reloading.
        if (selectedSetting == SettingSelection.MAP_TYPE) {
            getSettingsStore().setMapType(selected.row);
        } else if (selectedSetting == SettingSelection.ALERT_SINCE_TIME_HOURS) {
            int newValue = sinceHoursOptions[selected.row];
            if (userSettings == null || userSettings.getAlertSinceTimeHours() != newValue) {
                updateAlertSinceHours(newValue);
            }
        } else {
            return;
        }
        // The reload makes the map type and alert cells show the new choice.
        listAdapter.reloadData();
    }

    @Override
    public void onBackPressed() {
        // A login session is required; without one this throws before back is handled.
        if (LoginSessionSettings.getSessionUuid() == null) throw new RuntimeException("No User exists on Login Session");
        String sessionId = LoginSessionSettings.getSessionUuid().toString();
        // The fragment is looked up before super.onBackPressed pops it, and the reference is still
        // used afterwards to read its selection.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentScreenTag);
        ArrayList<String> selected;
        ArrayList<String> originalSelected;
        if (fragment == null) {
            // With no filter fragment found under the tag, the activity result is set to RESULT_OK
            // before back is handled.
            setResult(RESULT_OK);
        } else if (fragment instanceof MapOverlayFragment){
            listAdapter.reloadData();
        }

        super.onBackPressed();
        if (fragment instanceof AlertsFragment) {
            ArrayList<ArrayList<String>> selectedData = ((AlertsFragment)fragment).getSelectedFilters();
            // The alerts fragment returns four lists: selected and original categories, then
            // selected and original risks. A task starts when either pair differs.
            ArrayList<String> selectedCategories = selectedData.get(0);
            ArrayList<String> originalCategories = selectedData.get(1);
            ArrayList<String> selectedRisks = selectedData.get(2);
            originalSelected = selectedData.get(3);
            if (hasListChanged(selectedCategories, originalCategories) ||
                    hasListChanged(selectedRisks, originalSelected)) {
                UpdateIntelligenceFiltersTask updateIntelligenceFiltersTask = new UpdateIntelligenceFiltersTask(this, sessionId, selectedCategories, selectedRisks, false);
                updateIntelligenceFiltersTask.execute();

            }
        } else if (fragment instanceof LocationSelectFragment) {
            ArrayList<ArrayList<String>> selectedData = ((LocationSelectFragment)fragment).getSelectedData();
            selected = selectedData.get(0);
            originalSelected = selectedData.get(1);
            if (hasListChanged(selected, originalSelected)) {
                UpdateLocationTypesTask updateLocationTypesTask = new UpdateLocationTypesTask(this, sessionId, selected);
                updateLocationTypesTask.execute();
            }
        } else if (fragment instanceof VesselSelectFragment) {
            ArrayList<ArrayList<String>> selectedData = ((VesselSelectFragment)fragment).getSelectedData();
            ArrayList<String> selectedVessels = selectedData.get(0);
            ArrayList<String> originalVessels = selectedData.get(1);
            if (hasListChanged(selectedVessels, originalVessels)) {
                UpdateVesselsTask updateVesselsTask = new UpdateVesselsTask(this, sessionId, selectedVessels);
                updateVesselsTask.execute();
            }
        } else if (fragment instanceof PremiseSelectFragment) {
            ArrayList<ArrayList<String>> selectedData = ((PremiseSelectFragment)fragment).getSelectedData();
            // An empty result from the premise fragment sends nothing.
            if (selectedData.size()==0){
                return;
            }
            selected = selectedData.get(0);
            originalSelected = selectedData.get(1);
            if (hasListChanged(selected, originalSelected)) {
                UpdatePremisesTask updatePremisesTask= new UpdatePremisesTask(this, sessionId, selected);
                updatePremisesTask.execute();
            }
        } else if (fragment instanceof CountryFiltersFragment) {
            // The country filter is sent only once popping has left the back stack empty, so
            // backing out of a screen opened over the country list sends nothing.
            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
            if(backStackEntryCount == 0) {
                List<CheckableItem<Country2>> checkableCountries = ((CountryFiltersFragment)fragment).getCountries();
                HashSet<UUID> checkedCountryIds = new HashSet<>();
                if (checkableCountries != null) {
                    for (CheckableItem<Country2> checkableCountry : checkableCountries) {
                        if (checkableCountry.second) {
                            checkedCountryIds.add(UUID.fromString(checkableCountry.first.getCountryId()));
                        }
                    }

                    //If no countries are checked, all are checked
                    if (checkedCountryIds.size() == 0) {
                        for (CheckableItem<Country2> checkableCountry : checkableCountries) {
                            checkedCountryIds.add(UUID.fromString(checkableCountry.first.getCountryId()));
                        }
                    }
                    // There is no change check here: the set is sent whenever the fragment
                    // returned a list.
                    UpdateCountryFilterTask updateCountryFilterTask = new UpdateCountryFilterTask(this, checkedCountryIds, false);
                    updateCountryFilterTask.execute();
                }

            }

        }
    }

    @Override
    public void onFragmentPaused() {
        // Reloading when the overlay fragment pauses makes the overlay cell show the new choice.
        listAdapter.reloadData();

    }

    @Override
    public void onPasswordUpdated() {

    }

    @Override
    public void onAccountUpdated() {
    }
    /**
     * Package-visible so ShowAllFutureToggleListener can start it. It PUTs the show-all flag as
     * true or false, and on success writes it to the first settings record; the static cache is
     * not changed.
     */
    static class UpdateShowAllFutureTask extends SolaceApiTask {
        private WeakReference<ActivitySetting> settingsRef= null;
        private WeakReference<TextView> statusView;
        private boolean showAll;

        UpdateShowAllFutureTask(ActivitySetting activity, String userId, boolean showAll){
            // %b gives the text true or false, formatted with the default locale.
            super(activity, "userSettings/showAllFutureItinerary",
                    String.format(Locale.getDefault(), "userId=%s&showAllFutureItinerary=%b",
                            userId, showAll));
            setHttpMethod(HttpTask.HttpMethod.PUT);
            settingsRef = new WeakReference<>(activity);
            this.showAll = showAll;
        }

        private void saveShowAllFutureItinerary(UserSettingsRecord userSettings, Realm realm) {
            userSettings.updateShowAllFutureItinerary(showAll);
            realm.copyToRealmOrUpdate(userSettings);
        }

        protected void showResult(int result, ActivitySetting activity) {
            if (activity.messageStack != null) {
                TextView view = statusView.get();
                if (activity.messageStack != null && view != null) {
                    if (result == 0) {
                        view.setText("Filter updated");
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.green));
                        activity.messageStack.removeMessage(view, 3000);
                    }
                    else {
                        view.setText("Failed to update Filter");
                        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.red));
                        activity.messageStack.removeMessage(view, 0);
                    }
                }
            }
            //update Realm
            if (result == 0) {
                try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                    UserSettingsRecord userSettingsRecord = realm.where(UserSettingsRecord.class).findFirst();
                    if (userSettingsRecord != null) {
                        realm.executeTransaction(transactionRealm -> saveShowAllFutureItinerary(userSettingsRecord, transactionRealm)); // Transaction is automatically closed
                    }
                } catch (RealmException | RealmFileException e){
                    //Ignore
                    e.printStackTrace();
                }
                Toast.makeText(activity, "Filter updated", Toast.LENGTH_SHORT).show();
                activity.listAdapter.reloadData();
            } else {
                Toast.makeText(activity, "Failed to update Filter", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            if (e == null){
                ActivitySetting  activity= this.settingsRef.get();
                if (activity != null) {
                    showResult(0, activity);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivitySetting  activity= this.settingsRef.get();
            if (activity != null && activity.messageStack != null) {
                activity.messageStack.removeAllViews();
                TextView view = activity.messageStack.showMessageFor("Updating your Filter...", -1);
                statusView = new WeakReference<>(view);
            }
        }
    }
}
