/*
 * Builds an account settings screen: onCreate restores the toolbar title and fragment flag from
 * saved state, loads the first stored user settings record, fills a grouped table with one ACCOUNT
 * section of four rows, and places a message stack view under the toolbar. Three rows open account
 * details, change password or additional details fragments over the table in the shared container,
 * and each sets toolbarTitle and showingFragment so these survive recreation. The biometric row
 * keeps a preference in step with a switch, sending enabling through the system enrollment screen
 * and disabling through a BiometricPrompt. onBackPressed removes those fragments by tag, choosing
 * what to close from how many fragments are attached.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.model.UserSettingsRecord;
import app.picker.CellFactory;
import app.picker.GroupedTableAdapter;
import app.prefs.AppPreferences;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import uk.co.obsania.solacelivetracking.model.UserSettings;
import uk.co.obsania.solacelivetracking.util.messageStackView.AppMessageStackView;

/**
 * class ActivityAccountSetting
 * This activity manages the settings and account options for the user.
 * It allows the user to modify account details, change their password,
 * enable biometric authentication, and manage additional details.
 */
public class ActivityAccountSetting extends CustomThemeActivity implements AccountDetailsFragment.AccountUpdateListener, ChangePasswordFragment.PasswordChangeListener {

    /**
     * Built from the first UserSettingsRecord in onCreate; stays null when the database holds no
     * such record.
     */
    private UserSettings userSettings;
    /**
     * Parallel to sectionTitles: the cell list at index i belongs under the title at index i, so
     * both lists must grow together.
     */
    private ArrayList<ArrayList<CellFactory>> sections;
    private ArrayList<String> sectionTitles;
    private GroupedTableAdapter adapter;
    private AppMessageStackView messageStackView = null;
    /**
     * Assigned only when the biometric cell is inflated, yet read by authenticateToDisable and
     * onActivityResult, so those paths rely on the table having inflated that cell first.
     */
    private AppPreferences biometricPreferences;
    /**
     * Counts failed prompt attempts while disabling biometrics; it lives for the whole activity
     * and is only ever incremented.
     */
    private int biometricFailureCount = 0;
    /**
     * Null means the toolbar shows "Settings"; otherwise it holds the title of the open fragment
     * and is saved across recreation.
     */
    private String toolbarTitle = null;
    private SettingKey selectedFragmentId = null;
    /**
     * Restored after recreation to choose default colours (a fragment is open) over theme colours
     * (the plain table).
     */
    private boolean showingFragment = false;

    /**
     * addMessageStackView()
     * Adds the message stack view to the layout.
     * This view is used to display important messages to the user.
     */
    private void addMessageStackView() {
        ConstraintLayout parent = findViewById(R.id.parent);
        messageStackView = new AppMessageStackView(this);
        // Width 0 together with the left and right constraints below makes the view stretch across
        // the parent instead of wrapping its content.
        messageStackView.setLayoutParams(new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT));
        // Both views need ids before ConstraintSet can connect them; after this the parent no
        // longer answers to R.id.parent.
        parent.setId(AppUtils.newViewId());
        messageStackView.setId(AppUtils.newViewId());
        parent.addView(messageStackView);
        // Draws the message stack above siblings such as the table or fragments that share the
        // layout.
        messageStackView.bringToFront();

        ConstraintSet set = new ConstraintSet();
        // Cloned after addView so the set already holds the new child and applyTo keeps the
        // existing constraints of the other children.
        set.clone(parent);
        set.connect(messageStackView.getId(), ConstraintSet.LEFT, parent.getId(), ConstraintSet.LEFT);
        set.connect(messageStackView.getId(), ConstraintSet.RIGHT, parent.getId(), ConstraintSet.RIGHT);
        set.connect(messageStackView.getId(), ConstraintSet.START, parent.getId(), ConstraintSet.START);
        set.connect(messageStackView.getId(), ConstraintSet.END, parent.getId(), ConstraintSet.END);
        // Anchors the top of the message stack to the bottom of the toolbar, so messages appear
        // just under it.
        set.connect(messageStackView.getId(), ConstraintSet.TOP, R.id.toolbar, ConstraintSet.BOTTOM);
        set.applyTo(parent);
    }

    /**
     * buildSettingsCells()
     * Constructs the settings cells, including account details, password change,
     * biometric authentication settings, and additional details.
     */
    private void buildSettingsCells() {
        sectionTitles = new ArrayList<>();
        sections = new ArrayList<>();

        // Only one section is built; its title is added here and its four cells are added to
        // sections at the end of the method.
        sectionTitles.add("ACCOUNT");
        ArrayList<CellFactory> accountCells = new ArrayList<>();
        accountCells.add(new CellFactory() {
            @Override
            public View inflate(@NonNull LayoutInflater layoutInflater, @androidx.annotation.Nullable View view, @NonNull ViewGroup viewGroup) {
                View cell = layoutInflater.inflate(R.layout.title_description_cell, viewGroup, false);
                TextView titleTextView = cell.findViewById(R.id.titleTextView);
                TextView descriptionTextView = cell.findViewById(R.id.descriptionTextView);
                titleTextView.setText("Account details");
                descriptionTextView.setText("Update your " + getString(R.string.app_name) + " account details");
                return cell;
            }

            @Override
            public void onClick(View v) {
                showAccountDetails();
            }
        });
        accountCells.add(new CellFactory() {
            @Override
            public View inflate(@NonNull LayoutInflater layoutInflater, @Nullable View view, @NonNull ViewGroup viewGroup) {
                View cell = layoutInflater.inflate(R.layout.title_description_cell, viewGroup, false);
                TextView titleTextView = cell.findViewById(R.id.titleTextView);
                TextView descriptionTextView = cell.findViewById(R.id.descriptionTextView);
                titleTextView.setText("Change password");
                descriptionTextView.setText("Update your " + getString(R.string.app_name) + " password");
                return cell;
            }

            @Override
            public void onClick(View v) {
                showChangePassword();
            }
        });

        //Handle toggling biometric authentication on device
        accountCells.add(new CellFactory() {
            // Tapping anywhere in the row forwards the tap to the switch, but only while it is
            // enabled, so rows disabled for missing hardware ignore taps.
            private void toggleSwitch(SwitchCompat cellSwitch, View v) {
                if (cellSwitch.isEnabled()) cellSwitch.performClick();
            }

            // Runs after the switch has already flipped, so isChecked gives the state the user
            // asked for: true means enable, false means disable.
            private void handleSwitchClick(SwitchCompat cellSwitch, BiometricManager biometricManager, View v) {
                if (cellSwitch.isChecked()) {
                    switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                        case BiometricManager.BIOMETRIC_SUCCESS:
                            // Saved straight away only when the device can authenticate now; the
                            // other cases leave the preference alone here.
                            biometricPreferences.setBiometricAuth(true);
                            break;
                        case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                        case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                            Toast.makeText(ActivityAccountSetting.this, "Biometric authentication has not been enabled", Toast.LENGTH_SHORT).show();
                            // The preference is then set in onActivityResult from how the
                            // enrollment screen returns.
                            openBiometricEnrollment();
                            break;
                        default:
                            Toast.makeText(ActivityAccountSetting.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else {
                    // Turning the switch off never saves directly: the preference changes only
                    // once the prompt succeeds.
                    authenticateToDisable(cellSwitch);
                }
            }

            @Override
            public View inflate(@NonNull LayoutInflater layoutInflater, @Nullable View view, @NonNull ViewGroup viewGroup) {
                View cell = layoutInflater.inflate(R.layout.title_description_switch_cell, viewGroup, false);
                // Sets the shared field read by authenticateToDisable and onActivityResult, so it
                // is refreshed each time this cell is inflated.
                biometricPreferences = new AppPreferences(ActivityAccountSetting.this);
                LinearLayout cellContainer = cell.findViewById(R.id.container);
                TextView titleTextView = cell.findViewById(R.id.titleTextView),
                        descriptionTextView = cell.findViewById(R.id.descriptionTextView);
                SwitchCompat cellSwitch = cell.findViewById(R.id.cellSwitch);

                titleTextView.setText("Enable Biometric Authentication");
                descriptionTextView.setText("Require Biometric Authentication when opening "+getString(R.string.app_name)+" to further protect your data");
                cellSwitch.setChecked(biometricPreferences.isBiometricAuth());
                cellContainer.setOnClickListener(v -> toggleSwitch(cellSwitch, v));

                BiometricManager biometricManager = BiometricManager.from(ActivityAccountSetting.this);
                // Capability is checked again at inflate time so the row matches the device now,
                // not only the stored preference.
                switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                    case BiometricManager.BIOMETRIC_SUCCESS:
                        descriptionTextView.setText("Require Biometric Authentication when opening "+getString(R.string.app_name)+" to further protect your data");
                        cellSwitch.setChecked(biometricPreferences.isBiometricAuth());
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                        descriptionTextView.setText("No biometric authentication module detected.");
                        cellSwitch.setChecked(false);
                        cellSwitch.setEnabled(false);
                        // Grey background marks the row as unusable; setEnabled(false) together
                        // with toggleSwitch stops taps on the row from doing anything.
                        cellContainer.setBackgroundColor(getResources().getColor(R.color.gray));
                        break;
                    case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                    case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                        // If the preference is on but nothing is enrolled, the user is asked at
                        // once to authenticate to turn it off.
                        if (cellSwitch.isChecked()) authenticateToDisable(cellSwitch);
                        break;
                }
                // Set last, after setChecked calls above, so those programmatic changes do not
                // pass through handleSwitchClick.
                cellSwitch.setOnClickListener(v -> handleSwitchClick(cellSwitch, biometricManager, v));
                return cell;
            }

            // Row clicks are handled by the container listener set in inflate, so this callback
            // has nothing to do.
            @Override
            public void onClick(View view) {

            }
        });
        accountCells.add(new CellFactory() {
            @Override
            public View inflate(@NonNull LayoutInflater layoutInflater, @Nullable View view, @NonNull ViewGroup viewGroup) {
                View cell = layoutInflater.inflate(R.layout.title_description_cell, viewGroup, false);
                TextView titleTextView = cell.findViewById(R.id.titleTextView);
                TextView descriptionTextView = cell.findViewById(R.id.descriptionTextView);
                titleTextView.setText("Additional details");
                descriptionTextView.setText("Add additional phone number and email addresses to your account");
                return cell;
            }

            @Override
            public void onClick(View v) {
                showAdditionalDetails();
            }
        });
        // The only section added, which keeps sections and sectionTitles at one entry each.
        sections.add(accountCells);
    }

    /**
     * showAccountDetails()
     * Displays the account details fragment for the user to view or modify their account information.
     */
    private void showAccountDetails() {
        // Title and flag are set before the transaction so onSaveInstanceState can keep them if
        // the activity is recreated while the fragment shows.
        toolbarTitle = "Account details";
        showingFragment = true;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment slides up from the bottom on entry and back down on pop, while the table
        // holds still.
        transaction.setCustomAnimations(
                R.anim.bottom_up, R.anim.hold,
                R.anim.hold, R.anim.bottom_down
        );
        transaction.addToBackStack(null);
        // Added over the table in the same container; this tag must match the lookup in
        // onBackPressed for back to remove it.
        transaction.add(R.id.container, new AccountDetailsFragment(), "uk.co.obsania.solacelivetracking.AccountDetailsFragment")
                .commit();
    }

    /**
     * showAdditionalDetails()
     * Displays the additional details fragment where the user can add more information to their account.
     */
    private void showAdditionalDetails() {
        toolbarTitle = "Additional details";
        showingFragment = true;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(
                R.anim.bottom_up, R.anim.hold,
                R.anim.hold, R.anim.bottom_down
        );
        // Receives this activity through newInstance.
        AdditionalDetailsFragment additionalDetailsFragment = AdditionalDetailsFragment.newInstance(this);
        transaction.addToBackStack(null);
        transaction.add(
                        R.id.container, additionalDetailsFragment, "uk.co.obsania.solacelivetracking.AdditionalDetailsFragment")
                .commit();
    }

    /**
     * authenticateToDisable(SwitchCompat biometricToggle)
     * Prompts the user to authenticate before disabling biometric authentication.
     *
     * @param biometricToggle The SwitchCompat used to toggle the biometric authentication setting.
     */
    private void authenticateToDisable(SwitchCompat biometricToggle) {
        // Callbacks are delivered on the main thread, so they can change the switch and show
        // toasts directly.
        Executor executor = ContextCompat.getMainExecutor(ActivityAccountSetting.this);
        BiometricPrompt biometricPrompt = new BiometricPrompt(
                ActivityAccountSetting.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Nothing enrolled: the user is sent to enrollment and the switch is left off; the
                // preference is then set in onActivityResult.
                if (errorCode == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                    openBiometricEnrollment();
                    biometricToggle.setChecked(false);
                    return;
                }
                // Any other error cancels the disable, so the switch goes back on and the stored
                // preference stays as it was.
                biometricToggle.setChecked(true);
                // The Cancel button is a deliberate choice, so no error toast is shown for it.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) return;
                Toast.makeText(getApplicationContext(), errString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                biometricToggle.setChecked(biometricToggle.isChecked());
                // Each failure below the limit shows a fresh prompt: with the count at 0 through 5
                // it retries and increments, so the seventh failure (count 6) gets the toast
                // instead.
                if (biometricFailureCount > 5) {
                    Toast.makeText(ActivityAccountSetting.this, "Unable to turn off biometric authentication.", Toast.LENGTH_SHORT).show();
                } else {
                    authenticateToDisable(biometricToggle);
                    biometricFailureCount++;
                }
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // The switch is off when disabling reaches this point, so this stores false.
                biometricPreferences.setBiometricAuth(biometricToggle.isChecked());
            }
        });
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo
                .Builder()
                .setTitle("Turning off biometric authentication")
                .setNegativeButtonText("Cancel")
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .build();
        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * openBiometricEnrollment()
     * Opens the biometric enrollment settings for the user to set up biometric authentication.
     */
    private void openBiometricEnrollment() {
        Intent enrollIntent;
        // API 28 and above open the fingerprint enrollment screen; older versions fall back to
        // general security settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            enrollIntent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
        } else {
            enrollIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        }
        // Request code 1298 must match the check in onActivityResult.
        startActivityForResult(enrollIntent, 1298);
    }

    /**
     * showChangePassword()
     * Displays the fragment for changing the user's password.
     */
    private void showChangePassword() {
        // Same pattern as showAccountDetails: the title and flag are saved state, and the tag is
        // used by onBackPressed.
        toolbarTitle = "Change password";
        showingFragment = true;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(
                R.anim.bottom_up, R.anim.hold,
                R.anim.hold, R.anim.bottom_down
        );
        // The string passed to newInstance is the instruction text handed to the fragment.
        ChangePasswordFragment changePasswordFragment = ChangePasswordFragment.newInstance("Reset your password by filling in the fields below");
        transaction.addToBackStack(null);
        transaction.add(
                        R.id.container, changePasswordFragment, "uk.co.obsania.solacelivetracking.ChangePasswordFragment")
                .commit();
    }

    /**
     * onPasswordUpdated()
     * Called when the user's password is successfully updated.
     */
    @Override
    public void onPasswordUpdated() {
    }

    /**
     * Empty body: an account update reported by AccountDetailsFragment changes nothing on this
     * screen.
     */
    @Override
    public void onAccountUpdated() {
    }

    /**
     * onActivityResult(int requestCode, int resultCode, Intent data)
     * Handles the result of biometric enrollment.
     *
     * @param requestCode The request code passed when starting the activity.
     * @param resultCode The result code returned from the activity.
     * @param data The Intent returned from the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK (-1) or RESULT_FIRST_USER (1) from the enrollment screen turns the preference
        // on; RESULT_CANCELED (0) turns it off; any other result code leaves it unchanged.
        if (requestCode == 1298 && (resultCode == RESULT_FIRST_USER || resultCode == RESULT_OK)) {
            biometricPreferences.setBiometricAuth(true);
        } else if (requestCode == 1298 && resultCode == RESULT_CANCELED) {
            biometricPreferences.setBiometricAuth(false);
        }
    }

    /**
     * onBackPressed()
     * Handles the back button press event and manages fragment backstack.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction;
        // The action depends on how many fragments are attached: one means a first-level screen is
        // open, two means a second-level screen is stacked on it, and any other count closes the
        // activity.
        switch (fragmentManager.getFragments().size()) {
            case 1:
                // Resets the saved title and flag so a later recreation shows the plain table with
                // theme colours.
                toolbarTitle = null;
                showingFragment = false;
                Fragment fragment = fragmentManager.findFragmentByTag("uk.co.obsania.solacelivetracking.AccountDetailsFragment");
                if (null != fragment) {
                    // Each found fragment is removed in its own committed transaction; the lookups
                    // cover all three first-level tags because any one of them could be open.
                    fragmentManager.beginTransaction().remove(fragment).commit();
                }

                Fragment changePasswordFragment = fragmentManager.findFragmentByTag("uk.co.obsania.solacelivetracking.ChangePasswordFragment");
                if (null != changePasswordFragment) {
                    fragmentManager.beginTransaction().remove(changePasswordFragment).commit();
                }

                Fragment additionalDetailsFragment = fragmentManager.findFragmentByTag("uk.co.obsania.solacelivetracking.AdditionalDetailsFragment");
                // With no additional details fragment there is nothing left to commit, so the
                // method returns before the shared commit at the end.
                if (null == additionalDetailsFragment) return;
                transaction = fragmentManager.beginTransaction().remove(additionalDetailsFragment);
                break;
            case 2:
                transaction = fragmentManager.beginTransaction();
                // Second-level fragments are looked up by tag; the phone fragment's removal is
                // committed here on the shared transaction.
                Fragment additionalPhoneNumFragment = fragmentManager.findFragmentByTag("uk.co.obsania.solacelivetracking.AdditionalPhoneNumFragment");
                if (null != additionalPhoneNumFragment) {
                    transaction.remove(additionalPhoneNumFragment).commit();
                }

                Fragment additionalEmailFragment = fragmentManager.findFragmentByTag("uk.co.obsania.solacelivetracking.AdditionalEmailFragment");
                // Returns early when no email fragment is found, so the final commit runs only for
                // the email removal.
                if (null == additionalEmailFragment) return;
                transaction = transaction.remove(additionalEmailFragment);
                break;
            default:
                // Covers zero fragments as well as three or more: the whole activity closes.
                finish();
                return;
        }
        // Commits whichever removal the chosen case left in transaction.
        transaction.commit();
    }

    /**
     * onCreate(Bundle savedInstanceState)
     * Initializes the activity, setting up the user interface and loading user settings.
     *
     * @param savedInstanceState A Bundle containing the activity's previous state, if available.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_container);
        initToolbar();

        if (savedInstanceState != null) {
            // Keys read here must match those written in onSaveInstanceState; a missing title
            // stays null and a missing flag reads as false.
            toolbarTitle = savedInstanceState.getString("com.solaceglobal.toolbarTitle");
            selectedFragmentId = (SettingKey) savedInstanceState.getSerializable("com.solaceglobal.singleSelectionFragmentId");
            showingFragment = savedInstanceState.getBoolean("com.solaceglobal.solaceTheme");
        }

        // The title falls back to "Settings" when no fragment title was saved.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(toolbarTitle == null ? "Settings" : toolbarTitle);
        }

        // try-with-resources closes the Realm instance, so the record is read and wrapped before
        // the block ends.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            UserSettingsRecord settings = realm.where(UserSettingsRecord.class).findFirst();
            if (null != settings) {
                userSettings = new UserSettings(settings);
            }
        }

        // Cells must exist before the adapter is built, because it receives the section lists.
        buildSettingsCells();
        FrameLayout container = findViewById(R.id.container);
        adapter = new GroupedTableAdapter(ActivityAccountSetting.this, sectionTitles, sections);
        adapter.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The table is added to the same container the fragments are later added to, so fragments
        // cover it.
        container.addView(adapter);

        // Added after the table so it sits on top of the content under the toolbar.
        addMessageStackView();
        if (showingFragment) {
            // A fragment restored as open gets default colours; the plain table gets theme
            // colours.
            applyDefaultColors();
        } else {
            applyThemeColors();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the table each time the activity returns to the foreground, including on return
        // from the enrollment screen.
        adapter.reloadData();
    }

    /**
     * onSaveInstanceState(Bundle outstate)
     * Saves the activity state for retrieval later.
     *
     * @param outstate A Bundle used for saving the activity's current state.
     */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // A null title is not written, so on restore getString gives null and the toolbar falls
        // back to "Settings".
        if (null != toolbarTitle) {
            outstate.putString("com.solaceglobal.toolbarTitle", toolbarTitle);
        }
        if (null != selectedFragmentId) {
            outstate.putSerializable("com.solaceglobal.singleSelectionFragmentId", selectedFragmentId);
        }
        // The fragment flag is stored under this key and read back with the same key in onCreate.
        outstate.putBoolean("com.solaceglobal.solaceTheme", showingFragment);
        super.onSaveInstanceState(outstate);
    }

    /**
     * Serializable as an enum, which lets selectedFragmentId go into the saved-state Bundle; each
     * constant keeps the number passed to its constructor.
     */
    private enum SettingKey {
        MAP_TYPE(0),
        ALERT_SINCE_TIME_HOURS(1);

        int value;

        SettingKey(int val) {
            this.value = val;
        }
    }
}
