/*
 * Shows and saves three itinerary preferences for the current user, comparing what is on screen
 * with a UserSettings baseline read from Realm in onCreate. Switches, row taps and number dialogs
 * write straight into the switches and text views, and each change calls
 * updateSaveButtonVisibility so Save appears only when something differs from the baseline. Saving
 * reads the screen and starts three PUT tasks that each call back into onAsyncTaskFinished, which
 * counts them down through pendingSaveTasks and saveError. If none failed, the values are written
 * to Realm after the last one, the baseline is refreshed from the stored record and Save hides
 * again.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.NetworkUtils;

import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.dialog.MessageDialog;
import app.model.LoginSessionSettings;
import app.model.UserSettingsRecord;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.util.Locale;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.UserSettings;

/**
 * Screen for three itinerary settings: show all future itinerary, number of future days, and
 * number of past days (at most 21). Save sends three PUT requests. The local record is written
 * only after all three have finished with no exception.
 */
public class ActivityItinerarySettings extends CustomThemeActivity implements TaskCallback {

    // Entity
    private UserSettings userSettings;

    // UI elements
    private FrameLayout futureSwitchFrame;
    private FrameLayout futureFrame;
    private Switch futureSwitch;
    private TextView futureTextView;
    private FrameLayout pastSwitchFrame;
    private FrameLayout pastFrame;
    private Switch pastSwitch;
    private TextView pastTextView;
    private Button submitButton;
    private ProgressBar progressBar;
    /**
     * Static, so it is shared by every instance of this screen; onCreate replaces it each time,
     * and its hasTask() both blocks a second save and drives the button state.
     */
    private static TaskManager taskManager;
    /**
     * Requests of the last save that have not finished yet, and the first error among them.
     */
    private int pendingSaveTasks;
    private Exception saveError;

    private void bindViews() {
        futureSwitchFrame = (FrameLayout) findViewById(R.id.futureSwitchFrameLayout);
        futureFrame = (FrameLayout) findViewById(R.id.futureFrameLayout);
        futureSwitch = (Switch) findViewById(R.id.futureSwitch);
        futureTextView = (TextView) findViewById(R.id.futureTextView);
        pastSwitchFrame = (FrameLayout) findViewById(R.id.pastSwitchFrameLayout);
        pastFrame = (FrameLayout) findViewById(R.id.pastFrameLayout);
        pastSwitch = (Switch) findViewById(R.id.pastSwitch);
        pastTextView = (TextView) findViewById(R.id.pastTextView);
        submitButton = (Button) findViewById(R.id.button);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * Starts from userSettings as loaded in onCreate or last saved and overwrites it with the values on screen.
     * Integer.parseInt can't fail here because both text views are only ever set from int values.
     */
    private void saveSettings(@NonNull Realm transactionRealm) {
        // Starts from a record built from the baseline, and only the three itinerary fields are
        // changed here.
        UserSettingsRecord record = new UserSettingsRecord(userSettings);
        boolean isShown = futureSwitch.isChecked();
        record.updateShowAllFutureItinerary(isShown);

        int futureDays = Integer.parseInt(futureTextView.getText().toString());
        record.updateNDaysFutureItinerary(futureDays);
        int pastDays = Integer.parseInt(pastTextView.getText().toString());
        record.updateNDaysPastItinerary(pastDays);
        // copyToRealmOrUpdate inserts the record or replaces the stored object with the same
        // primary key, so it must run inside the write transaction that onAsyncTaskFinished opens.
        transactionRealm.copyToRealmOrUpdate(record);
    }

    private void toggleFutureSwitch(@SuppressWarnings("unused") View v) {
        // Tapping anywhere on the row flips the switch, which in turn fires onFutureSwitchChanged.
        futureSwitch.setChecked(!futureSwitch.isChecked());
    }

    private void onFutureSwitchChanged(@SuppressWarnings("unused") CompoundButton buttonView, boolean isChecked) {
        // Checked means all future itinerary is shown, so the day-count row is hidden, but the day
        // count in the text view is left as it is.
        futureFrame.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        updateSaveButtonVisibility();
    }

    private void onFutureDaysClicked(@SuppressWarnings("unused") View v) {
        showFutureDaysDialog();
    }

    private void togglePastSwitch(@SuppressWarnings("unused") View v) {
        pastSwitch.setChecked(!pastSwitch.isChecked());
    }

    private void onPastSwitchChanged(@SuppressWarnings("unused") CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on always resets the count to 7, and turning it off resets it to 0,
        // so an earlier custom count is lost; for example 14 days, switched off then on, becomes
        // 7.
        pastFrame.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        pastTextView.setText("" + (isChecked ? 7 : 0));
        updateSaveButtonVisibility();
    }

    private void onPastDaysClicked(@SuppressWarnings("unused") View v) {
        showPastDaysDialog();
    }

    private static void configureNumberInput(String title, int existingValue, @NonNull EditText text) {
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        text.setHint(title);
        text.setText(existingValue + "");
        // Puts the cursor after the prefilled number so typing continues from it.
        text.setSelection(text.getText().length());
    }

    private void onFutureDaysEntered(@NonNull MessageDialog dialog) {
        String input = dialog.getInputText();
        // An empty entry only shows a message, and the displayed value stays unchanged.
        if (input.isEmpty()) {
            Toast t = Toast.makeText(this, "Please enter a number", Toast.LENGTH_SHORT);
            t.show();
            return;
        }

        // Text that Integer.parseInt rejects, such as a number beyond int range, becomes
        // 999999999; no upper limit is applied to future days.
        int userInput = parseIntOrDefault(input, 999999999);
        futureTextView.setText("" + userInput);
        updateSaveButtonVisibility();
    }

    private void onPastDaysEntered(@NonNull MessageDialog dialog) {
        String input = dialog.getInputText();
        if (input.isEmpty()) {
            Toast t = Toast.makeText(this, "Please enter a number", Toast.LENGTH_SHORT);
            t.show();
            return;
        }

        // Unparseable input becomes 999999999 and is then clamped to 21 below, so "99999999999"
        // ends up as 21.
        int tempInput = parseIntOrDefault(input, 999999999);
        if (tempInput > 21) {
            Toast t = Toast.makeText(this, "21 is a the max", Toast.LENGTH_SHORT);
            t.show();
            tempInput = 21;
        }
        pastTextView.setText("" + tempInput);

        // A zero count turns the switch off; if it was on, onPastSwitchChanged also fires,
        // rewrites the text as 0 and hides the row.
        if (tempInput == 0) {
            pastFrame.setVisibility(View.GONE);
            pastSwitch.setChecked(false);
        }

        updateSaveButtonVisibility();
    }

    /**
     * Defaults are show-all off, 7 future days with the row visible, and 0 past days with the row
     * hidden.
     */
    private void resetToDefaults(@SuppressWarnings("unused") @NonNull MessageDialog dialog) {
        final int futureDefault = 7;
        final boolean futureShowDefault = false;
        final boolean futureFrameVisibleDefault = true;

        futureTextView.setText(futureDefault + "");
        // If this changes the switch, onFutureSwitchChanged runs as well and sets the same
        // visibility as the next line.
        futureSwitch.setChecked(futureShowDefault);
        futureFrame.setVisibility(futureFrameVisibleDefault ? View.VISIBLE : View.GONE);

        final int pastDaysDefault = 0;
        final boolean pastSwitchCheckedDefault = false;
        final boolean pastFrameVisibleDefault = false;

        pastTextView.setText(pastDaysDefault + "");
        // If the past switch was on, this fires onPastSwitchChanged, which also sets 0 and hides
        // the row, matching the explicit values around it.
        pastSwitch.setChecked(pastSwitchCheckedDefault);
        pastFrame.setVisibility(pastFrameVisibleDefault ? View.VISIBLE : View.GONE);
        updateSaveButtonVisibility();
    }

    /**
     * Used for both screen text and dialog input; any NumberFormatException, including one for
     * empty text, yields the caller's default.
     */
    private int parseIntOrDefault(String str, int defaultValue) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    private void showDaysDialog(String title, String content, String editTextLabel, int existingValue, MessageDialog.ConfirmListener listener) {
        // The listener receives the dialog when Save is tapped and reads the typed text from it.
        final MessageDialog dialog = MessageDialog.newInstance(new MessageDialog.MessageDialogBuilder()
                .setTitle(title)
                .setMessage(content).setInput(e -> configureNumberInput(editTextLabel, existingValue, e))
                .setNegativeButton("Cancel")
                .setPositiveButton("Save").setOnPositiveClick(listener));
        // Show dialog
        dialog.show(this);
    }

    private void showFutureDaysDialog() {
        String title = "Number of days in future";
        String content = "Enter the number of days in the future you would like to see itinerary";
        String label = "Enter number of days here";
        // Prefills the dialog with the current value, falling back to 0 if the text is not a
        // number.
        int existingValue = parseIntOrDefault(futureTextView.getText().toString(), 0);
        showDaysDialog(title, content, label, existingValue, this::onFutureDaysEntered);
    }

    private void showPastDaysDialog() {
        String title = "Number of days in past";
        String content = "Enter the number of days in the past you would like to see itinerary (max 21)";
        String label = "Enter number of days here";
        int existingValue = parseIntOrDefault(pastTextView.getText().toString(), 0);
        showDaysDialog(title, content, label, existingValue, this::onPastDaysEntered);
    }

    /**
     * The button roles are swapped: positive is "Cancel" and negative is "Reset", so the reset is
     * bound with setOnNegativeClick.
     */
    private void confirmReset() {
        MessageDialog dialog = MessageDialog.newInstance(new MessageDialog.MessageDialogBuilder()
                .setTitle("Reset to defaults")
                .setMessage("Would you like to reset the itinerary settings to their defaults")
                .setPositiveButton("Cancel")
                .setNegativeButton("Reset")
                .setOnNegativeClick(this::resetToDefaults));
        dialog.show(this);
    }

    private void onSaveClicked(@SuppressWarnings("unused") View v) {
        // While the shared task manager holds a task, this tap does nothing.
        if (taskManager.hasTask()) return;

        boolean isFutureItineraryShown = futureSwitch.isChecked();
        int nFutureDays = parseIntOrDefault(futureTextView.getText().toString(), 0);
        int nPastDays = parseIntOrDefault(pastTextView.getText().toString(), 0);

        // With no connection only a message is shown; nothing is sent and the screen keeps its
        // values.
        if (NetworkUtils.isConnected(this)) {
            sendSettingsToServer(isFutureItineraryShown, nFutureDays, nPastDays);
            // Refreshes the progress bar and button from taskManager.hasTask() right after the
            // requests are started.
            updateSaveButtonState();
        } else {
            Toast.makeText(this, "Not internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendSettingsToServer(boolean isFutureItineraryShown, int nFutureDays, int nPastDays) {
        SecurePreferencesManager pref = new SecurePreferencesManager(this);
        String authCode = pref.getAuthCode();
        // The user id is null when no session UUID is set.
        final String userId = LoginSessionSettings.getSessionUuid() == null ? null : LoginSessionSettings.getSessionUuid().toString();

        // show all future settings
        ShowAllFutureItineraryTask task1
                = new ShowAllFutureItineraryTask(authCode, userId, isFutureItineraryShown);
        // The three requests run independently. Each calls back into this activity, and the save
        // succeeded only if none of them failed.
        pendingSaveTasks = 3;
        // The counter and error are reset before the first execute, so every callback of this save
        // counts down from 3.
        saveError = null;
        task1.setCallback(this);
        task1.execute();

        // N day future itinerary setting
        SetFutureDaysTask task2
                = new SetFutureDaysTask(authCode, userId, nFutureDays);
        task2.setCallback(this);
        task2.execute();

        // N day past itinerary setting
        SetPastDaysTask task3
                = new SetPastDaysTask(authCode, userId, nPastDays);
        task3.setCallback(this);
        task3.execute();
    }

    /**
     * While the task manager holds a task, the button is disabled and faded to 20% opacity; the
     * progress bar uses INVISIBLE so it keeps its layout space.
     */
    private void updateSaveButtonState() {
        if (taskManager.hasTask()) {
            progressBar.setVisibility(View.VISIBLE);
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.2f);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            submitButton.setEnabled(true);
            submitButton.setAlpha(1f);
        }
    }

    /**
     * Save is visible only when the screen differs from userSettings as loaded in onCreate or last saved.
     * Example: stored show-all off with 7 future days; entering 10 shows Save, entering 7 again
     * hides it.
     */
    private void updateSaveButtonVisibility() {
        boolean futureItineraryShown = futureSwitch.isChecked();
        int nFutureDays = parseIntOrDefault(futureTextView.getText().toString(), 0);
        int nPastDays = parseIntOrDefault(pastTextView.getText().toString(), 0);

        // True when the switch and the stored flag differ.
        if(futureItineraryShown && !userSettings.isShowAllFutureItinerary() || !futureItineraryShown && userSettings.isShowAllFutureItinerary()){
            submitButton.setVisibility(View.VISIBLE);
        } else if(!futureItineraryShown && nFutureDays != userSettings.getnDaysFutureItinerary()){
            submitButton.setVisibility(View.VISIBLE);
        } else if(nPastDays != userSettings.getnDaysPastItinerary()){
            submitButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.GONE);
        }

    }

    /**
     * A null e means the request succeeded. The result is taken once the last of the three save
     * requests has finished. Realm exceptions during the local write are only logged, so RESULT_OK
     * is set either way.
     */
    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception e) {
        // Keeps only the first error. For example, if task two fails and tasks one and three
        // succeed, saveError holds task two's exception and the failure message appears once the
        // last callback arrives.
        if (saveError == null) saveError = e;
        // Decrementing before the test means the third callback reaches 0 and goes on, while the
        // first two return here.
        if (--pendingSaveTasks > 0) return;
        e = saveError;
        updateSaveButtonState();

        if (e == null) {
            // Save settings to realm
            try(Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                // Rereading the stored record makes it the new baseline, so
                // updateSaveButtonVisibility below compares against what was just saved and hides
                // Save.
                realm.executeTransaction(this::saveSettings);
                UserSettingsRecord saved = realm.where(UserSettingsRecord.class).findFirst();
                if (saved != null) userSettings = new UserSettings(saved);
            } catch (RealmException | RealmFileException ex) {
                ex.printStackTrace();
            }

            setResult(RESULT_OK);
            updateSaveButtonVisibility();
        } else {
            Toast.makeText(this, "Failed to update settings", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with the hold and top_down animations.
        overridePendingTransition(R.anim.hold, R.anim.top_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itinerary_settings);
        initToolbar();

        if (actionBar != null) {
            actionBar.setTitle("Itinerary settings");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        bindViews();
        taskManager = new TaskManager(this);

        // A missing record throws IllegalStateException, which this catch does not cover; only
        // Realm exceptions are logged here.
        try(Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            UserSettingsRecord settings = realm.where(UserSettingsRecord.class).findFirst();
            if(settings == null)
                throw new IllegalStateException("User has no settings");
            this.userSettings = new UserSettings(settings);
        } catch (RealmException | RealmFileException e) {
            e.printStackTrace();
        }

        // The switches are set before their listeners are attached further down, so these calls do
        // not fire onPastSwitchChanged, which would replace the stored past count with 7.
        futureSwitch.setChecked(userSettings.isShowAllFutureItinerary());
        futureFrame.setVisibility(futureSwitch.isChecked() ? View.GONE : View.VISIBLE);
        futureTextView.setText("" + userSettings.getnDaysFutureItinerary());

        // Initialise entities

        pastSwitch.setChecked(userSettings.getnDaysPastItinerary() != 0);
        pastFrame.setVisibility(pastSwitch.isChecked() ? View.VISIBLE : View.GONE);
        pastTextView.setText("" + userSettings.getnDaysPastItinerary());

        updateSaveButtonVisibility();
        /* Bind UI callbacks */
        futureSwitchFrame.setOnClickListener(this::toggleFutureSwitch);
        // Toggle frame visibility on change
        futureSwitch.setOnCheckedChangeListener(this::onFutureSwitchChanged);

        // Tap on the future frame shows a text entry dialog
        futureFrame.setOnClickListener(this::onFutureDaysClicked);
        pastSwitchFrame.setOnClickListener(this::togglePastSwitch);
        pastSwitch.setOnCheckedChangeListener(this::onPastSwitchChanged);
        pastFrame.setOnClickListener(this::onPastDaysClicked);

        submitButton.setOnClickListener(this::onSaveClicked);
        applyThemeColors();

        // The callback on the shared task manager is set last, and onDestroy clears it again.
        taskManager.setCallback(this);
        updateSaveButtonState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_settings_refresh, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity from the static task manager, which outlives the instance.
        taskManager.setCallback(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Reset first asks for confirmation; values change only when Reset is tapped, and
            // nothing is stored until Save.
            case R.id.menu_settings_reset:
                confirmReset();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /* Inner classes */
    private static class ShowAllFutureItineraryTask extends SolaceApiTask {

        public ShowAllFutureItineraryTask(String authCode, String userId, boolean showAll) {
            // Parameters are sent as a query-style string with the session user id, and %b writes
            // true or false.
            super(authCode, "userSettings/showAllFutureItinerary", String.format(Locale.getDefault(),
                    "userId=%s&showAllFutureItinerary=%b", userId, showAll));
            setHttpMethod(HttpTask.HttpMethod.PUT);
        }
    }

    private static class SetFutureDaysTask extends SolaceApiTask {

        public SetFutureDaysTask(String authCode, String userId, int futureDays) {
            super(authCode, "userSettings/nDaysFutureItinerary",
                    String.format(Locale.US, "userId=%s&nDaysFutureItinerary=%d", userId, futureDays));
            setHttpMethod(HttpTask.HttpMethod.PUT);
        }
    }

    private static class SetPastDaysTask extends SolaceApiTask {

        public SetPastDaysTask(String authCode, String userId, int pastDays) {
            super(authCode, "userSettings/nDaysPastItinerary",
                    String.format(Locale.US, "userId=%s&nDaysPastItinerary=%d", userId, pastDays));
            setHttpMethod(HttpTask.HttpMethod.PUT);
        }
    }
}
