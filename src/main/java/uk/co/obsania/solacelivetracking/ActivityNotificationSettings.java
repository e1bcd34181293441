/*
 * Shows and edits a user's alert notification settings as a grouped table with a section of push
 * and email switches and a section of filter rows. onCreate starts two loads, the stored settings
 * and the alert filters. When either finishes with settings present, it installs a fresh table
 * adapter, which then calls back here for section counts, row holders and binding. Switch taps
 * recompute notificationTypeId from the two switch states and send it to the server, while filter
 * rows open a radius dialog or push a filter fragment. Pressing back from a filter fragment starts
 * an update task when the selection changed, and its result rewrites the counts cached in
 * settingsTask's NotificationSettings and redraws the table.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;
import app.geofence.PermissionHelper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.MessageDialog;
import app.selection.AlertsFragment;
import app.selection.CountryFiltersFragment;
import ui.countries.CountrySummaryFragment;

import items.CheckableItem;

import com.jalverex.android.view.LoadingView;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;

import io.realm.Realm;
import io.realm.RealmResults;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import groupedtable.GroupedRow;
import groupedtable.GroupedTableAdapter;
import groupedtable.GroupedTableDelegate;
import groupedtable.GroupedTableViewDataSource;
import groupedtable.GroupedViewHolder;
import groupedtable.SpacingDecoration;

import app.model.Country2;
import app.model.CategoryRecord;
import app.model.LoginSessionSettings;
import app.model.RiskLevelRecord;
import app.model.TypeRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.FiltersApi;
import uk.co.obsania.solacelivetracking.api.SelectNotificationSettings;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.FeedCategory;
import uk.co.obsania.solacelivetracking.model.FiltersCount;
import uk.co.obsania.solacelivetracking.model.NotificationSettings;
import uk.co.obsania.solacelivetracking.model.Risk;
import uk.co.obsania.solacelivetracking.model.UserSubscription;
import uk.co.obsania.solacelivetracking.util.messageStackView.AppMessageStackView;

/**
 * Acts as the table's data source and row delegate, as the callback for the load and save tasks,
 * and as its own back-stack listener so that filter fragments can be refreshed when they return to
 * the top.
 */
public class ActivityNotificationSettings extends CustomThemeActivity implements TaskCallback,
        GroupedTableViewDataSource, GroupedTableDelegate, FragmentManager.OnBackStackChangedListener {
    /**
     * Each of the three ids stands for one combination of push and email delivery, as mapped by
     * typeIdFor, isPushEnabled and isEmailEnabled. Turning both off is held as a null
     * notificationTypeId, which matches none of them.
     */
    private static final UUID PUSH_AND_EMAIL_TYPE_ID = UUID.fromString("05653355-F5E7-40A1-BB4D-33470F3FD2EB");
    private static final UUID PUSH_ONLY_TYPE_ID = UUID.fromString("16CE85F7-4A9D-4AEE-AFCC-F9FE04AE05D1");
    private static final UUID EMAIL_ONLY_TYPE_ID = UUID.fromString("371E35F2-0A62-42A2-A37D-6F4E64C79704");
    /**
     * Checkable category and risk lists, filled from the alert-filters load and rebuilt from Realm
     * in onBackPressed after an intelligence edit. They stay null until one of those happens.
     */
    private List<CheckableItem<FeedCategory>> categories;
    private List<CheckableItem<Risk>> risks;

    // Spawned tasks
    private TaskManager alertFiltersRunner;
    /**
     * Runs country filter updates started from onBackPressed. Unlike the other two runners it gets
     * no callback, so those results are handled inside CountryFiltersUpdateTask itself.
     */
    private TaskManager countryRunner;
    /**
     * Load task for the stored settings. Once it finishes, its NotificationSettings object serves
     * as the cached model that bindRow reads and the update paths modify in place.
     */
    private SelectNotificationSettings settingsTask;
    /**
     * This is the only runner that updateLoadingVisibility consults, so the loading view reflects
     * the settings load alone.
     */
    private TaskManager settingsRunner;
    /**
     * The in-flight notification type save, or null. saveNotificationType detaches and cancels any
     * earlier one, so only the latest request's result reaches onAsyncTaskFinished.
     */
    private SolaceApiTask pendingTypeTask;

    /**
     * Ordinals serve both as GroupedRow.rowType and as the view type returned by getRowViewType,
     * so createRowHolder and bindRow branch on the same values.
     */
    private enum RowType {
        SWITCH,
        FILTER
    }
    /**
     * Tag of the last filter fragment added. onBackPressed looks it up to decide whether an edit
     * must be saved, and once that fragment has been removed the lookup finds nothing and back
     * just pops.
     */
    private String currentFragmentTag;
    /**
     * Non-null while a radius save is in flight. During that time bindRow shows Saving... on the
     * radius row, and the task callback clears the field.
     */
    private RadiusUpdateTask radiusTask;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private AppMessageStackView messageStackView;

    // Holder of the push notifications row, updated when the permission result arrives
    private SwitchRowHolder notificationHolder;

    /**
     * Immutable title, footer description and row count for one table section. A negative count is
     * rejected at construction, while zero is allowed.
     */
    private static class SectionInfo {
        private final String title;
        private final String description;
        private final int rowCount;
        SectionInfo(String title, String description, int nRows) {
            if (nRows < 0) {
                throw new IllegalArgumentException("Require nRows >= 0");
            }
            this.title = title;
            this.description = description;
            this.rowCount = nRows;
        }
    }



    /**
     * Default layout of two switch rows and three filter rows, which onCreate replaces according
     * to the subscription. The counts match the numbers of SwitchType and FilterType values; with
     * only two filter rows, bindRow and onRowClick make the FILTER_RADIUS row show countries
     * instead.
     */
    private SectionInfo[] sections = new SectionInfo[] {
        new SectionInfo("ALERT NOTIFICATIONS", "", 2),
        new SectionInfo("FILTERS", "Your filters will be shared for both push notifications and email notifications", 3)
    };

    /**
     * Ordinals are matched against GroupedRow.itemType for filter rows. FILTER_RADIUS means radius
     * or countries depending on the subscription.
     */
    private enum FilterType {
        FILTER_INTELLIGENCE,
        FILTER_RADIUS,
        FILTER_COUNTRIES
    }
    /**
     * Read once in onCreate. A check-in or tracking subscription gives a separate radius row and
     * countries row; otherwise the radius row becomes the countries row.
     */
    private UserSubscription subscription;
    /**
     * Ordinals are matched against GroupedRow.itemType for the two switch rows.
     */
    private enum SwitchType {
        SWITCH_PUSH,
        SWITCH_EMAIL
    }
    /**
     * True for the push-and-email and email-only ids. A null id, meaning both off or not yet
     * loaded, gives false because equals is called on the constant.
     */
    private boolean isEmailEnabled() {
        return PUSH_AND_EMAIL_TYPE_ID.equals(notificationTypeId) || EMAIL_ONLY_TYPE_ID.equals(notificationTypeId);
    }
    /**
     * Working copy of the notification type shown by the switches. It is set from the loaded
     * settings, changed optimistically on each switch tap, and reset to the saved value if a save
     * fails.
     */
    private UUID notificationTypeId;



    /**
     * Return count string e.g 1/2 Categories
     */
    private String formatCount(FiltersCount count, String type) {
        // Example: userItemsCount 1 and itemsCount 2 with type Categories give 1/2 Categories.
        // String.format uses the default locale here, so the digits follow the device locale.
        return String.format("%d/%d %s", count.userItemsCount, count.itemsCount, type);
    }
    /**
     * Compares ignoring order: [b, a] and [a, b] both sort to [a, b] and count as unchanged.
     * Duplicates still count, so [a, a] differs from [a]. Both lists are sorted in place, so the
     * caller's lists come back reordered.
     */
    private boolean hasChanged(ArrayList<String> list1, ArrayList<String> list2){
        Collections.sort(list1);
        Collections.sort(list2);
        return !list1.equals(list2);
    }
    @Override
    public String getSectionDescription(int section) {
        return sections[section].description;
    }

    /**
     * Exposes the checkable lists. Each may be null before the alert-filters load returns, and
     * onBackPressed may swap in a new list, so a caller holding the old list won't see the
     * replacement.
     */
    public List<CheckableItem<FeedCategory>> getCategories() {
        return categories;
    }

    public List<CheckableItem<Risk>> getRisks() {
        return risks;
    }

    /**
     * Expanding a section needs no work here.
     */
    @Override
    public void onSectionExpanded(int section) {
    }

    @Override
    public String getSectionTitle(int section) {
        return sections[section].title;
    }

    @Override
    public int getSectionCount() {
        return sections.length;
    }

    @Override
    public int getSectionRowCount(int section) {
        return sections[section].rowCount;
    }

    /**
     * Prefills the field with the current radius and places the cursor after it; for example,
     * radius 50 shows 50 with the cursor at index 2. The number input class keeps the soft
     * keyboard numeric.
     */
    private static void configureRadiusInput(int radiusKm, EditText input) {
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint("Enter radius here");
        input.setText("" + radiusKm);
        input.setSelection(input.getText().length());
    }
    /**
     * Called when Save was clicked on the radius dialog
     */
    private void onRadiusEntered(MessageDialog dialog) {
        // Empty input shows a three-second error and leaves the radius unchanged. Any other text
        // goes on to parseRadius, so a non-number is not rejected here but replaced by
        // parseRadius's fallback value.
        String input = dialog.getInputText();
        if (input.isEmpty()) {
            messageStackView.createErrorMessage("Please enter a number", 3000);
            return;
        }
        int radiusKm = parseRadius(input);
        saveRadius(radiusKm);
    }
    /**
     * Maps the two switch states to a type id: (true, true) gives push-and-email, (true, false)
     * push-only, (false, true) email-only and (false, false) null.
     */
    private static UUID typeIdFor(boolean push, boolean email) {
        if (push && email) {
            return PUSH_AND_EMAIL_TYPE_ID;
        }
        if (push) {
            return PUSH_ONLY_TYPE_ID;
        }
        if (email) {
            return EMAIL_ONLY_TYPE_ID;
        }
        return null;
    }
    /**
     * Text that Integer.parseInt rejects, such as 12a or a value above Integer.MAX_VALUE like
     * 3000000000, falls back to 9999999 instead of raising an error.
     */
    private static int parseRadius(String input) {
        int radiusKm;
        try {
            radiusKm = Integer.parseInt(input);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            radiusKm = 9999999;
        }
        return radiusKm;
    }

    /**
     * Finds the email switch's adapter position by building the GroupedRow it corresponds to. The
     * cast needs the GroupedTableAdapter, which exists only after a load has finished with
     * settings present.
     */
    private int emailSwitchPosition() {
        GroupedRow emailSwitch = new GroupedRow(RowType.SWITCH.ordinal(), SwitchType.SWITCH_EMAIL.ordinal());
        return ((GroupedTableAdapter)recyclerView.getAdapter()).getPosition(emailSwitch);
    }
    /**
     * Same lookup for the radius row, which onAsyncTaskFinished and saveRadius use to refresh just
     * that row.
     */
    private int radiusPosition() {
        GroupedRow radiusItem = new GroupedRow(RowType.FILTER.ordinal(), FilterType.FILTER_RADIUS.ordinal());
        return ((GroupedTableAdapter)recyclerView.getAdapter()).getPosition(radiusItem);
    }
    /**
     * Same lookup for the push switch, used to rebind it after a failed type save.
     */
    private int pushSwitchPosition() {
        GroupedRow pushSwitch = new GroupedRow(RowType.SWITCH.ordinal(), SwitchType.SWITCH_PUSH.ordinal());
        return ((GroupedTableAdapter)recyclerView.getAdapter()).getPosition(pushSwitch);
    }
    /**
     * Reads the current radius from the loaded settings to prefill the input. Save hands the
     * dialog to onRadiusEntered, and Cancel does nothing here.
     */
    private void showRadiusDialog() {
        int radiusKm = settingsTask.getNotificationSettings().getNotificationRadiusKM();
        MessageDialog.newInstance(new MessageDialog.MessageDialogBuilder()
                .setTitle("Notification Radius")
                .setMessage("Enter a notification radius about your last known location in which you would like " +
                        "to receive alerts (in km).\n\nSet to 0 to turn off." )
                .setInput(radInput -> configureRadiusInput(radiusKm, radInput))
                .setNegativeButton("Cancel")
                .setPositiveButton("Save")
                .setOnPositiveClick(this::onRadiusEntered)).show(this);
    }

    /**
     * True for the push-and-email and push-only ids; a null id gives false.
     */
    private boolean isPushEnabled() {
        return PUSH_AND_EMAIL_TYPE_ID.equals(notificationTypeId) || PUSH_ONLY_TYPE_ID.equals(notificationTypeId);
    }
    /**
     * Adds the fragment over the table in R.id.container rather than replacing it, and records its
     * tag so onBackPressed can find it. addToBackStack makes back pop it and fires
     * onBackStackChanged.
     */
    private void showCountryFilters() {
        CountryFiltersFragment fragment = CountryFiltersFragment.newInstance(this);
        currentFragmentTag = CountryFiltersFragment.TAG;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so the fragment slides in
        // from the right and slides back out to the right when popped.
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right, R.anim.slide_out_to_right, R.anim.slide_out_to_right);
        transaction.addToBackStack(null);
        transaction.add(R.id.container, fragment, currentFragmentTag).commit();
    }
    private void showIntelligenceFilters() {

        // Removes every message in the stack view first, including any load error, so no banner
        // sits over the fragment.
        messageStackView.removeAllViews();
        currentFragmentTag = AlertsFragment.TAG;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right, R.anim.slide_out_to_right, R.anim.slide_out_to_right);
        transaction.addToBackStack(null);
        transaction.add(R.id.container, AlertsFragment.newInstance(this, true), currentFragmentTag).commit();
    }

    /**
     * Check if permission is enabled and update Push Notifications Switch text
     */
    private void updatePermissionsMessage(boolean isPushSwitcheOn, SwitchRowHolder notificationHolder) {
        // The warning appears only when the switch is on and POST_NOTIFICATIONS is not granted. In
        // every other combination it is hidden.
        if (isPushSwitcheOn) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                Log.d("ActivityNotificationSettings", "setPermissionsMessageText: permission not granted");
                notificationHolder.messageView.setText(getString(R.string.permissions_disabled_msg));
                notificationHolder.messageView.setVisibility(View.VISIBLE);

            }
            else {
                Log.d("ActivityNotificationSettings", "setPermissionsMessageText: permission granted");
                notificationHolder.messageView.setVisibility(View.GONE);
            }
        }
        else {
            notificationHolder.messageView.setVisibility(View.GONE);
        }
    }
    /**
     * bindRow makes the switch itself unclickable, so a tap anywhere on the row toggles it here in
     * code. The new state reaches the UI and notificationTypeId before the server answers, and
     * onAsyncTaskFinished rolls both back on failure. Example: with push and email both on,
     * tapping push gives flipped false and typeIdFor(false, true), the email-only id.
     */
    @Override
    public void onRowClick(GroupedViewHolder holder, GroupedRow row) {
        if (row.rowType == RowType.SWITCH.ordinal()) {
            SwitchRowHolder rowHolder = (SwitchRowHolder) holder;
            Switch toggleSwitch = rowHolder.toggleSwitch;
            // Update selection states and trigger update
            boolean flipped = !toggleSwitch.isChecked();
            toggleSwitch.setChecked(flipped);
            if (row.itemType == SwitchType.SWITCH_PUSH.ordinal()) {
                // Permission is requested only when push is being turned on, with the same request
                // code that onRequestPermissionsResult checks. The type change goes ahead whatever
                // the user answers.
                if (flipped && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 7729);
                }
                // isEmailEnabled reads the old id before it is overwritten, so the email switch
                // keeps its state.
                notificationTypeId = typeIdFor(flipped, isEmailEnabled());
                updatePermissionsMessage(flipped, rowHolder);
            }
            else if (row.itemType == SwitchType.SWITCH_EMAIL.ordinal()) {
                notificationTypeId = typeIdFor(isPushEnabled(), flipped);
            }
            // Every switch tap sends a save, even when both switches end up off and the id becomes
            // null.
            saveNotificationType();
         } else if (row.rowType == RowType.FILTER.ordinal()) {
            if (row.itemType == FilterType.FILTER_INTELLIGENCE.ordinal()) {
                showIntelligenceFilters();
            } else if (row.itemType == FilterType.FILTER_RADIUS.ordinal()) {
                // The radius row opens the radius dialog only for check-in or tracking
                // subscriptions; otherwise it acts as the countries row.
                if (subscription.isCheckin()|| subscription.isTracking()) {
                    showRadiusDialog();
                } else {
                    // Without check-in or tracking this row shows the countries filter
                    showCountryFilters();
                }
            } else if (row.itemType == FilterType.FILTER_COUNTRIES.ordinal()) {
                showCountryFilters();
            }
        }
    }

    /**
     * Binds a notification settings row
     */
    @Override
    public void bindRow(GroupedViewHolder holder, GroupedRow row) {
        // Rows are drawn from the cached NotificationSettings and notificationTypeId, so rebinding
        // a row after changing either shows the new value. Unknown row or item types throw, which
        // keeps this method in step with the three enums.
        Context context = holder.itemView.getContext();
        if (row.rowType == RowType.SWITCH.ordinal()) {
            SwitchRowHolder switchHolder = (SwitchRowHolder) holder;
            switchHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            switchHolder.toggleSwitch.setClickable(false);
            if (row.itemType == SwitchType.SWITCH_PUSH.ordinal()) {
                // Keeps the push row's holder so a later permission grant can update its message.
                // Because holders are recycled, this is whichever holder last bound the push row.
                notificationHolder = switchHolder;
                switchHolder.titleView.setText("Push notifications");
                switchHolder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.push_notifications));
                switchHolder.toggleSwitch.setChecked(isPushEnabled());

                updatePermissionsMessage(isPushEnabled(), switchHolder);
            }
            else if (row.itemType == SwitchType.SWITCH_EMAIL.ordinal()) {
                switchHolder.titleView.setText("Email notifications");
                switchHolder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.email_notifications));
                switchHolder.toggleSwitch.setChecked(isEmailEnabled());
            }
            else {
                throw new UnsupportedOperationException(SwitchType.class.getSimpleName());
            }
        } else if (row.rowType == RowType.FILTER.ordinal()) {
            // Filter rows need the loaded settings. The adapter is installed only once the
            // settings are non-null, so they are present here.
            NotificationSettings settings = settingsTask.getNotificationSettings();
            DetailRowHolder rowHolder = (DetailRowHolder) holder;
            rowHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            if (row.itemType == FilterType.FILTER_INTELLIGENCE.ordinal()) {
                rowHolder.titleView.setText("Intelligence");
                rowHolder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.intelligence_types));
                String categories = formatCount(settings.getCategories(), "Categories");
                // Example: a risks count with userItemsCount 1 and itemsCount 4 gives 1/4 followed
                // by the risk name and the suffix AppUtils.pluralSuffix returns for 1. The suffix
                // depends on the user's count, not the total.
                String risks =
                        formatCount(settings.getRisks(), getString(R.string.risk_name) + AppUtils.pluralSuffix(settings.getRisks().userItemsCount));
                rowHolder.detailView.setText(categories + "\n" + risks);
            } else if (row.itemType == FilterType.FILTER_RADIUS.ordinal()) {
                if (subscription.isCheckin() || subscription.isTracking()) {

                    rowHolder.titleView.setText("Notification radius");
                    rowHolder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.notification_radius));
                    String text;
                    // While a radius save is pending the row reads Saving..., so a rebind during
                    // the request doesn't show the old value. onAsyncTaskFinished clears
                    // radiusTask and rebinds this row.
                    if (radiusTask == null) {
                        text = settings.getNotificationRadiusKM() + "km";
                    } else {
                        text = "Saving...";
                    }
                    rowHolder.detailView.setText(text);
                } else {
                    // Without check-in or tracking this row shows the countries filter
                    rowHolder.titleView.setText("Countries");
                    rowHolder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.countries));
                    String countries = formatCount(settings.getCountries(), "countries");
                    rowHolder.detailView.setText(countries);
                }
            } else if (row.itemType == FilterType.FILTER_COUNTRIES.ordinal()) {
                // For subscriptions without check-in or tracking nothing is set here, since the
                // countries count is shown on the radius row instead.
                if (subscription.isCheckin()|| subscription.isTracking()) {
                    rowHolder.titleView.setText("Countries");
                    rowHolder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.countries));
                    String countries = formatCount(settings.getCountries(), "countries");
                    rowHolder.detailView.setText(countries);
                }
            } else {
                throw new UnsupportedOperationException(FilterType.class.getSimpleName());
            }
        } else {
            throw new UnsupportedOperationException(RowType.class.getSimpleName());
        }
    }
    /**
     * Request code 1 carries a country FiltersCount, and code 2 carries category and/or risk
     * counts. Each is written into the cached settings and the whole table is rebound. Any other
     * code, a non-OK result, or settings not yet loaded returns before the table is touched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (settingsTask == null || settingsTask.getNotificationSettings() == null) {
            return;
        }
        NotificationSettings settings;
        if (requestCode == 1 && resultCode == RESULT_OK && data.hasExtra("countryFilters")) {
            settings = settingsTask.getNotificationSettings();
            FiltersCount filterCount = data.getParcelableExtra("countryFilters");
            settings.setCountries(filterCount);
        }
        else if (requestCode == 2 && resultCode == RESULT_OK) {
            settings = settingsTask.getNotificationSettings();

            if (data.hasExtra("categoryFilters")) {
                FiltersCount catCount = data.getParcelableExtra("categoryFilters");
                settings.setCategories(catCount);
            }

            if (data.hasExtra("riskFilters")) {
                FiltersCount riskCount = data.getParcelableExtra("riskFilters");
                settings.setRisks(riskCount);
            }
        }
        else {
            return;
        }

        recyclerView.getAdapter().notifyDataSetChanged();
    }
    /**
     * Only settings and alert-filter results fall through to updateLoadingVisibility. Type and
     * radius results return early because the loading view tracks settingsRunner alone. Both load
     * results rebuild the adapter once the settings have loaded, so the table appears then.
     */
    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception e) {
        if (task == settingsTask) {
            if (settingsTask.getNotificationSettings() != null) {
                // The loaded type id becomes the working copy that drives both switches.
                notificationTypeId = settingsTask.getNotificationSettings().getNotificationTypeId();

                // A new adapter is built each time, so an adapter already installed by the other
                // load is replaced rather than refreshed.
                final GroupedTableAdapter adapter = new GroupedTableAdapter();
                adapter.setDataSource(this);
                adapter.setDelegate(this);
                recyclerView.setAdapter(adapter);
            } else {
                if (e != null) {
                    e.printStackTrace();
                }
                // No adapter is installed, so the table stays empty and only this error shows.
                messageStackView.createErrorMessage("Error fetching notification settings", -1);
            }
        }
        else if (task instanceof FiltersApi.AlertFiltersApi) {
            if (e == null) {
                // The alert-filters load may finish before or after the settings load. It installs
                // the adapter too when settings exist, so the table appears whichever load
                // finishes second.
                if (settingsTask.getNotificationSettings() != null) {
                    notificationTypeId = settingsTask.getNotificationSettings().getNotificationTypeId();

                    final GroupedTableAdapter adapter = new GroupedTableAdapter();
                    adapter.setDataSource(this);
                    adapter.setDelegate(this);
                    recyclerView.setAdapter(adapter);
                }
                FiltersApi.AlertFiltersApi result = (FiltersApi.AlertFiltersApi) task;
                // The category and risk lists come from this result. A failed load leaves them
                // unchanged.
                categories = result.getCheckedCategories();
                risks = result.getCheckedRisks();
            } else {
                e.printStackTrace();
                messageStackView.createErrorMessage("Error fetching notification settings", -1);
            }
        }
        else if (task == pendingTypeTask) {
            if (e == null) {
                // On success the cached settings take the new id, so a later failed save can roll
                // back to it.
                settingsTask.getNotificationSettings().setNotificationTypeId(notificationTypeId);
            } else {
                e.printStackTrace();
                messageStackView.createErrorMessage("Error updating notification type", 3000);
                // On failure the working id returns to the last saved one, and both switch rows
                // are rebound to match it.
                notificationTypeId = settingsTask.getNotificationSettings().getNotificationTypeId();
                recyclerView.getAdapter().notifyItemChanged(pushSwitchPosition());
                recyclerView.getAdapter().notifyItemChanged(emailSwitchPosition());
            }
            // Clearing the field and returning keeps type saves from touching the loading view.
            pendingTypeTask = null;
            return;
        } else if (task == radiusTask) {
            if (e == null) {
                // The radius the task was built with is copied into the cached settings only on
                // success. On failure, the rebind below shows the previous value because
                // radiusTask is null by then.
                settingsTask.getNotificationSettings().setNotificationRadiusKM(radiusTask.radiusKm);
            } else {
                e.printStackTrace();
                messageStackView.createErrorMessage("Error updating notification radius", 3000);
            }
            radiusTask = null;
            recyclerView.getAdapter().notifyItemChanged(radiusPosition());
            return;
        } else {
            // Any other task is ignored.
            return;
        }
        // Reached only from the settings and alert-filters branches.
        updateLoadingVisibility();
    }
    /**
     * Before a filter fragment is popped, compares its edited selection with the one it opened
     * with and starts a server update only when they differ. Every path ends in
     * super.onBackPressed, so the pop always happens. A missing login session throws, because the
     * update requests need the user id.
     */
    @Override
    public void onBackPressed() {
        if (LoginSessionSettings.getSessionUuid() == null) {
            throw new RuntimeException("No User exists on Login Session");
        }
        String userId = LoginSessionSettings.getSessionUuid().toString();
        FragmentManager manager = getSupportFragmentManager();
        Fragment currentFragment = (getSupportFragmentManager().findFragmentByTag(currentFragmentTag));
        if (currentFragment instanceof AlertsFragment) {
            AlertsFragment alertsFragment = (AlertsFragment) currentFragment;
            // The four lists are read by index as new categories, original categories, new risks
            // and original risks.
            ArrayList<ArrayList<String>> filters = alertsFragment.getSelectedFilters();
            ArrayList<String> newIntelCatIds = filters.get(0);
            ArrayList<String> originalCatIds = filters.get(1);
            ArrayList<String> newIntelRiskIds = filters.get(2);
            ArrayList<String> originalRiskIds = filters.get(3);

            // hasChanged sorts these lists in place, so the ids passed to the task below are in
            // sorted order.
            if (hasChanged(newIntelCatIds, originalCatIds) || hasChanged(newIntelRiskIds, originalRiskIds)) {
                // Run directly with execute rather than through a TaskManager. Its own
                // onPreExecute and onPostExecute show progress and apply the result.
                AlertFiltersUpdateTask task = new AlertFiltersUpdateTask(this, userId, newIntelCatIds, newIntelRiskIds, true);
                task.execute();

                // Rebuilds the checkable lists from every stored category and risk, marking an
                // item checked when its id is among the new selections, so the lists reflect the
                // edit before the server confirms it. try-with-resources closes the Realm
                // instance.
                try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                    RealmResults<CategoryRecord> realmCatResults = realm.where(CategoryRecord.class).findAll();
                    categories = new ArrayList<>();
                    for (CategoryRecord r : realmCatResults) {
                        CheckableItem<FeedCategory> item = new CheckableItem<>(new FeedCategory(r), newIntelCatIds.contains(r.getCategoryId()));
                        categories.add(item);
                    }
                    RealmResults<RiskLevelRecord> riskResults = realm.where(RiskLevelRecord.class).findAll();
                    risks = new ArrayList<>();
                    for (RiskLevelRecord r : riskResults) {
                        CheckableItem<Risk> item = new CheckableItem<>(new Risk(r), newIntelRiskIds.contains(r.getRiskId()));
                        risks.add(item);
                    }
                }
            }
        }
        else if (currentFragment instanceof CountryFiltersFragment) {
            // Handled only when the country filters fragment is the sole back-stack entry; deeper
            // entries are just popped.
            if (manager.getBackStackEntryCount() == 1) {
                CountryFiltersFragment countryFiltersFragment = (CountryFiltersFragment) currentFragment;
                ArrayList<ArrayList<String>> filters = countryFiltersFragment.getSelectedFilters();
                // Without selection data there is nothing to compare, so the fragment is popped
                // without saving.
                if (filters == null || filters.size() == 0) {
                    super.onBackPressed();
                    return;
                }
                ArrayList<String> newCountryIds = filters.get(0);
                ArrayList<String> originalCountryIds = filters.get(1);
                HashSet<UUID> selectedCountries = new HashSet<>();
                if (hasChanged(newCountryIds, originalCountryIds)) {

                    // Each id is parsed to a UUID, and a string that is not a UUID makes
                    // UUID.fromString throw IllegalArgumentException.
                    for (String id : newCountryIds) {
                        selectedCountries.add(UUID.fromString(id));
                    }
                    CountryFiltersUpdateTask task = new CountryFiltersUpdateTask(this, selectedCountries, true);
                    countryRunner.startTask(task);
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onBackStackChanged() {
        // Fires after each push or pop. With one entry left, the country filters fragment at index
        // 0 is refreshed so edits made on a deeper screen show. With two entries, a country
        // summary at index 1 rebuilds its table.
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() == 1) {
            Fragment firstFragment = manager.getFragments().get(0);
            if (firstFragment instanceof CountryFiltersFragment) {
                CountryFiltersFragment fragment = (CountryFiltersFragment) firstFragment;
                fragment.refresh();
            }
        } else if (manager.getBackStackEntryCount() == 2) {
            Fragment fragment = manager.getFragments().get(1);
            if (fragment instanceof CountrySummaryFragment) {
                CountrySummaryFragment summaryFragment = (CountrySummaryFragment) fragment;
                summaryFragment.setupTableView();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runners, subscription and views are all set up before the loads start, because the load
        // callbacks install the adapter on recyclerView, write to messageStackView and read the
        // loading state.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        initToolbar();
        if (actionBar != null) {
            actionBar.setTitle("Notifications");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        settingsRunner = new TaskManager(this);
        alertFiltersRunner = new TaskManager(this);
        countryRunner = new TaskManager(this);
        subscription = UserSubscription.getCurrentSubscription();

        // Check-in or tracking adds a third filter row so radius and countries get separate rows;
        // otherwise the two-row section shows countries on the radius row.
        if (subscription.isCheckin() || subscription.isTracking()) {
            sections = new SectionInfo[] {
                    new SectionInfo("ALERT NOTIFICATIONS", "", 2),
                    new SectionInfo("FILTERS", "Your filters will be shared for both push notifications and email notifications", 3)
            };

        }
        else {
            sections = new SectionInfo[] {
                    new SectionInfo("ALERT NOTIFICATIONS", "", 2),
                    new SectionInfo("FILTERS", "Your filters will be shared for both push notifications and email notifications", 2)
            };
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        recyclerView =  findViewById(R.id.recyclerView);
        loadingView = findViewById(R.id.loadingView);
        messageStackView = findViewById(R.id.messageStackView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SpacingDecoration decoration = new SpacingDecoration(this, 0, 1.5f);
        recyclerView.addItemDecoration(decoration);

        // The settings load needs the session id. Both loads report to onAsyncTaskFinished through
        // their runners.
        settingsTask = new SelectNotificationSettings(this, LoginSessionSettings.getSessionUuid());
        settingsRunner.setCallback(this);
        settingsRunner.startTask(settingsTask);
        alertFiltersRunner.setCallback(this);
        alertFiltersRunner.startTask(new FiltersApi.AlertFiltersApi(this, true));
        // Shows the loading view while the settings load is running.
        updateLoadingVisibility();
        applyThemeColors();
    }
    @Override
    protected void onDestroy() {
        // Detaches this activity from the settings, type and radius tasks so late results don't
        // reach destroyed views, and cancels only the settings load. The filter update tasks hold
        // the activity weakly and are not touched here.
        super.onDestroy();
        // Cancel and no longer receive callback from settings task
        settingsTask.setCallback(null);
        settingsTask.cancel(true);
        if (pendingTypeTask != null) {
            pendingTypeTask.setCallback(null);
        }
        if (radiusTask != null) {
            radiusTask.setCallback(null);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This is the request code onRowClick uses for POST_NOTIFICATIONS. A denial only shows a
        // toast and a log line and leaves push enabled. A grant refreshes the warning on the push
        // row through notificationHolder.
        if (requestCode == 7729) {
            if (!PermissionHelper.isGranted(grantResults)) {
                Toast.makeText(this, "Notification permissions were denied, please allow in settings", Toast.LENGTH_SHORT).show();
                Log.d("ActivityNotificationSettings", "onRequestPermissionsResult: Notification permissions not granted");
            }
            else {
                updatePermissionsMessage(isPushEnabled(), notificationHolder);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Creates the appropriate `GroupedViewHolder` for the specified view type.
     */
    @Override
    public GroupedViewHolder createRowHolder(ViewGroup parent, GroupedTableAdapter adapter, int viewType) {

        // viewType is the row's rowType from getRowViewType, so SWITCH rows get the switch cell
        // and FILTER rows the detail cell. The padding is 10 dp converted to pixels and truncated:
        // at density 2.75 it is 27.5, cast to 27.
        Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Top and bottom padding placed on cell
        int topBottomCellPadding = (int) (10 * density);
        GroupedViewHolder holder;
        if (viewType == RowType.SWITCH.ordinal()) {
            final View itemView = inflater.inflate(R.layout.checked_cell, parent, false);
            itemView.setPadding(0, topBottomCellPadding, 0, topBottomCellPadding);
            holder = new SwitchRowHolder(itemView, adapter);
        } else if (viewType == RowType.FILTER.ordinal()) {
            final View itemView = inflater.inflate(R.layout.text_detail_cell, parent, false);
            itemView.setPadding(0, topBottomCellPadding, 0, topBottomCellPadding);
            holder = new DetailRowHolder(itemView, adapter);
        } else {
            throw new UnsupportedOperationException(RowType.class.getSimpleName());
        }
        return holder;
    }

    /**
     * Returns a value indicating the view type of the specified row.
     */
    @Override
    public int getRowViewType(GroupedRow row) {
        // Using rowType directly gives two view types, matching the two branches of
        // createRowHolder.
        return row.rowType;
    }

    /**
     * View references for a switch cell. messageView holds the permission warning, which only the
     * push row shows.
     */
    private static class SwitchRowHolder extends GroupedViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView messageView;
        private Switch toggleSwitch;
        SwitchRowHolder(View itemView, GroupedTableAdapter adapter) {
            super(itemView, adapter);
            imageView = itemView.findViewById(R.id.imageView);
            titleView = itemView.findViewById(R.id.textView);
            messageView =  itemView.findViewById(R.id.messageTextView);
            toggleSwitch = itemView.findViewById(R.id.cellSwitch);
        }
    }
    /**
     * View references for a filter cell, whose detail text carries counts or the radius.
     */
    private static class DetailRowHolder extends GroupedViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView detailView;
        DetailRowHolder(View itemView, GroupedTableAdapter adapter) {
            super(itemView, adapter);
            imageView = itemView.findViewById(R.id.imageView);
            titleView = itemView.findViewById(R.id.textView);
            detailView = itemView.findViewById(R.id.detailTextView);
        }
    }


    /**
     * PUT of the chosen category and risk ids for the session user. onPreExecute shows a progress
     * banner, and onPostExecute maps success to 0 and failure to 1 before updating that banner and
     * the cached counts. The activity and the banner are held through weak references, so the
     * request doesn't keep a closed screen alive.
     */
    public static class AlertFiltersUpdateTask extends SolaceApiTask {
        private WeakReference<TextView> statusTextRef;
        private WeakReference<ActivityNotificationSettings> settingsRef;
        private final ArrayList<String> categoryIds;
        private final ArrayList<String> riskIds;
        private AlertFiltersUpdateTask(ActivityNotificationSettings settings,
                                       String userId,
                                       ArrayList<String> categoryIds,
                                       ArrayList<String> riskIds,
                                       boolean notification) {
            super(settings, "internal/updateUserAlerts", String.format("userId=%s&notification=%b", userId, notification));
            this.settingsRef = new WeakReference<>(settings);
            this.categoryIds = categoryIds;
            this.riskIds = riskIds;

            // The body has the shape {"m_Item1": [category ids], "m_Item2": [risk ids]}; for
            // example, categories a and b with no risks give m_Item1 [a, b] and m_Item2 [].
            JSONObject json = new JSONObject();
            try {
                JSONArray catIds = new JSONArray();
                for (String id : categoryIds) {
                    catIds.put(id);
                }
                json.put("m_Item1", catIds);

                JSONArray rIds = new JSONArray();
                for (String id : riskIds) {
                    rIds.put(id);
                }
                json.put("m_Item2", rIds);
            } catch (JSONException e) {
                e.printStackTrace();
                // JSONObject.put throws only for a null name or a non-finite number. The rethrow
                // turns any such case into an unchecked failure in the constructor.
                throw new RuntimeException("Failed to create " + this.getClass().getSimpleName() + " json");
            }
            setHttpMethod(HttpTask.HttpMethod.PUT);
            setHttpBody(new HttpTask.RawBody(jsonAsBytes(json), "application/json"));
        }
        /**
         * A result of 0 means success. The banner turns green with the success text and is removed
         * after 3000 ms, or at once on failure, and is skipped if its view has been collected. On
         * success the cached category and risk counts are rebuilt from the stored record totals
         * and the numbers of ids sent, and then the table redraws.
         */
        protected void showUpdateResult(Integer result, ActivityNotificationSettings activity) {
            if (activity.messageStackView != null) {
                TextView prefUpdateTextView = statusTextRef.get();
                if (activity.messageStackView != null && prefUpdateTextView != null) {
                    if (result == 0) {
                        prefUpdateTextView.setText("Intelligence filter updated");
                        prefUpdateTextView.setBackgroundColor(ContextCompat.getColor(activity, R.color.green));

                        activity.messageStackView.removeMessage(prefUpdateTextView, 3000);
                    } else {
                        activity.messageStackView.removeMessage(prefUpdateTextView, 0);
                    }
                }
            }

            if (result == 0) {
                Toast.makeText(activity, "Intelligence filter updated", Toast.LENGTH_SHORT).show();
                try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                    RealmResults<CategoryRecord> catRealmResults = realm.where(CategoryRecord.class).findAll();
                    FiltersCount catCounts = new FiltersCount(catRealmResults.size(), categoryIds.size());
                    activity.settingsTask.getNotificationSettings().setCategories(catCounts);

                    RealmResults<RiskLevelRecord> riskRealmResults = realm.where(RiskLevelRecord.class).findAll();
                    FiltersCount riskCounts = new FiltersCount(riskRealmResults.size(), riskIds.size());
                    activity.settingsTask.getNotificationSettings().setRisks(riskCounts);
                }

                activity.recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                Toast.makeText(activity, "Failed to update Intelligence filter", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            // The weak reference is null once the activity has been collected, and then the result
            // is dropped.
            ActivityNotificationSettings activity = this.settingsRef.get();
            if (activity != null) {
                showUpdateResult(e == null ? 0 : 1, activity);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivityNotificationSettings activity = this.settingsRef.get();
            if (activity != null && activity.messageStackView != null) {
                // The banner stays until showUpdateResult removes it.
                TextView prefUpdateView = activity.messageStackView.showMessageFor("Updating your Intelligence filter...", -1);
                statusTextRef = new WeakReference<>(prefUpdateView);
            }
        }
    }
    /**
     * Country filter update using the same banner flow as AlertFiltersUpdateTask. On success it
     * also replaces the stored TypeRecord rows with the chosen country ids.
     */
    private static class CountryFiltersUpdateTask extends FiltersApi.UpdateCountryFiltersTask {
        private WeakReference<TextView> statusTextRef;
        private WeakReference<ActivityNotificationSettings> settingsRef;
        private HashSet<UUID> countryIds;
        public CountryFiltersUpdateTask(ActivityNotificationSettings settings, HashSet<UUID> ids, boolean notification) {
            super(settings, ids, notification);
            this.settingsRef = new WeakReference<>(settings);
            this.countryIds = ids;
        }
        /**
         * Runs inside the Realm transaction from showCountryUpdateResult. It deletes every
         * TypeRecord, writes one per selected id, sets the cached country count from the total
         * Country2 records and the selected count, and redraws the table. The toast and the redraw
         * happen inside the transaction, before it commits.
         */
        private void applyCountries(ActivityNotificationSettings settings, String notification, Realm realm, Realm bgRealm) {
            bgRealm.where(TypeRecord.class).findAll().deleteAllFromRealm();
            for (UUID id : countryIds) {
                bgRealm.copyToRealmOrUpdate(new TypeRecord(id.toString()));
            }
            Toast.makeText(settings, notification, Toast.LENGTH_SHORT).show();
            FiltersCount countryCounts = new FiltersCount(realm.where(Country2.class).findAll().size(), countryIds.size());
            settings.settingsTask.getNotificationSettings().setCountries(countryCounts);
            settings.recyclerView.getAdapter().notifyDataSetChanged();
        }
        /**
         * A result of 0 means success, and the banner handling matches showUpdateResult. The Realm
         * transaction runs only on success; a failure shows a toast and leaves the stored
         * countries unchanged.
         */
        protected void showCountryUpdateResult(Integer result, ActivityNotificationSettings activity) {
            if (activity.messageStackView != null) {
                TextView prefUpdateTextView = statusTextRef.get();
                if (activity.messageStackView != null && prefUpdateTextView != null) {
                    if (result == 0) {
                        prefUpdateTextView.setText("Country filter updated");
                        prefUpdateTextView.setBackgroundColor(ContextCompat.getColor(activity, R.color.green));

                        activity.messageStackView.removeMessage(prefUpdateTextView, 3000);
                    } else {
                        activity.messageStackView.removeMessage(prefUpdateTextView, 0);
                    }
                }
            }

            if (result == 0) {
                try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                    // executeTransaction commits the deletes and inserts together, or cancels them
                    // all if the lambda throws.
                    realm.executeTransaction(bgRealm -> applyCountries(activity, "Country filter updated", realm, bgRealm));
                }
            } else {
                Toast.makeText(activity, "Failed to update premise filter", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            ActivityNotificationSettings activity = this.settingsRef.get();
            if (activity != null) {
                showCountryUpdateResult(e == null ? 0 : 1, activity);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActivityNotificationSettings activity = this.settingsRef.get();
            if (activity != null && activity.messageStackView != null) {
                TextView prefUpdateView = activity.messageStackView.showMessageFor("Updating your Country filter...", -1);
                statusTextRef = new WeakReference<>(prefUpdateView);
            }
        }
    }

    /**
     * PUT of the new radius as query parameters with no body. radiusKm is kept so that the
     * callback can copy it into the cached settings on success.
     */
    private static class RadiusUpdateTask extends SolaceApiTask {

        private final int radiusKm;

        RadiusUpdateTask(Context context, int radiusKm) {
            // Locale.US keeps %d as ASCII digits whatever the device locale, for example
            // notificationRadius=25.
            super(context, "userSettings/notificationRadius", String.format(Locale.US, "userId=%s&notificationRadius=%d", LoginSessionSettings.getSessionUuid(), radiusKm));
            setHttpMethod(HttpTask.HttpMethod.PUT);
            this.radiusKm = radiusKm;
        }
    }

    /**
     * Shows Saving... at once if the radius row is on screen; findViewHolderForAdapterPosition
     * returns null when it isn't, and bindRow shows the same text later because radiusTask is set
     * below. Any earlier pending save is detached and cancelled, so only the newest value's result
     * is applied.
     */
    private void saveRadius(int radiusKm) {
        DetailRowHolder rowHolder = (DetailRowHolder) recyclerView.findViewHolderForAdapterPosition(radiusPosition());
        if (rowHolder != null) {
            rowHolder.detailView.setText("Saving...");
        }
        if (radiusTask != null) {
            // Don't want callback to alter the new task we're about to spawn
            radiusTask.setCallback(null);
            radiusTask.cancel(true);
        }
        radiusTask = new RadiusUpdateTask(this, radiusKm);
        radiusTask.setCallback(this);
        radiusTask.execute();
    }

    private void saveNotificationType() {
        if (pendingTypeTask != null) {
            // Don't want callback to alter the new task we're about to spawn
            pendingTypeTask.setCallback(null);
            pendingTypeTask.cancel(true);
        }

        // push and email come from the working type id that onRowClick has just set. %b prints
        // true or false, so turning both off sends push=false&email=false.
        String query = String.format("userId=%s&push=%b&email=%b", LoginSessionSettings.getSessionUuid(), isPushEnabled(), isEmailEnabled());
        pendingTypeTask =  SolaceApiTask.put(this, "userSettings/userNotificationType", query);
        pendingTypeTask.setCallback(this);
        pendingTypeTask.execute();
    }
    /**
     * INVISIBLE rather than GONE, so the view keeps its layout space while hidden.
     */
    private void updateLoadingVisibility() {
        int visibility = settingsRunner.isTaskRunning() ? View.VISIBLE : View.INVISIBLE;
        loadingView.setVisibility(visibility);
    }
}
