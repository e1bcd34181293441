/*
 * Lets the logged-in user edit their first name, surname, email and phone number, checks the form
 * as they type, and sends the change to the server on a background task. onCreate loads the single
 * stored User2 into a Person, and onCreateView fills the fields with its trimmed values. Text
 * watchers rerun validateForm, which enables the button through updateButtonState only when the
 * form passes. submitUpdate saves locally and then starts UserUpdateTask on the static
 * TaskManager. onAsyncTaskFinished writes the server's values back and notifies the hosting
 * activity. onStart and onStop attach and detach the task callback and switch the status bar
 * colour.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;
import app.geofence.NetworkUtils;
import app.geofence.TouchBlockingFragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.fredporciuncula.phonemoji.PhonemojiTextInputEditText;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;

import theme.CacheCleaner;

import io.realm.Realm;

import java.util.UUID;

import app.model.LoginSessionSettings;
import app.model.User2;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import security.task.UserUpdateTask;

import uk.co.obsania.solacelivetracking.model.Person;

public class AccountDetailsFragment extends TouchBlockingFragment implements TextWatcher, TaskCallback {

    /**
     * Implemented by the hosting activity: onAttach casts the context to this type, so a host that
     * does not implement it makes onAttach throw ClassCastException.
     */
    public interface AccountUpdateListener {

        void onAccountUpdated();

    }

    // Task manager
    private static TaskManager taskManager;

    private LinearLayout formLayout;
    private EditText firstNameField;
    private EditText surnameField;
    private EditText emailField;
    private PhonemojiTextInputEditText phoneField;
    private Button updateButton;
    private TextView messageText;
    private ProgressBar progressBar;

    /**
     * In-memory copy of the stored user; validateForm compares field text against it, and
     * submitUpdate and onAsyncTaskFinished overwrite it before writing to the database.
     */
    private Person person;
    private AccountUpdateListener listener = null;

    public AccountDetailsFragment() {}

    /**
     * These four helpers turn a null property into "" and trim the rest, so validateForm can
     * compare them with equals against trimmed field text without a null check.
     */
    private String trimmedFirstName() {
        return person.getFirstName() != null ? person.getFirstName().trim() : "";
    }

    private String trimmedSurname() {
        return person.getSurname() != null ? person.getSurname().trim() : "";
    }

    private String trimmedEmail() {
        return person.getEmail() != null ? person.getEmail().trim() : "";
    }

    private String trimmedPhone() {
        return person.getPhoneNo() != null ? person.getPhoneNo().trim() : "";
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (AccountUpdateListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // taskManager is static and shared by every instance of this fragment, so it is replaced
        // only when no task is running and a running task survives the fragment being recreated.
        if (taskManager == null || !taskManager.hasTask())
            taskManager = new TaskManager(getContext());

        // The fragment needs a stored logged-in user: with no User2 row it throws at once. The
        // realm closes at the end of the block, and only the Person built from the row is kept.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            User2 user = realm.where(User2.class).findFirst();
            if (user == null)
                throw new IllegalStateException("Can not find logged in " + User2.class.getSimpleName());
            this.person = new Person(user);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_details, container, false);
        bindViews(view);

        // Touching the form background hides the keyboard, and returning true consumes the touch.
        formLayout.setOnTouchListener((v, event) -> onFormTouched(v, event));

        firstNameField.setText(trimmedFirstName());
        surnameField.setText(trimmedSurname());
        emailField.setText(trimmedEmail());
        phoneField.setInternationalPhoneNumber(trimmedPhone());
        // Watchers are added after the fields are filled, so the initial setText calls do not each
        // fire validateForm; onStart validates once instead.
        addTextWatchers();

        updateButton.setOnClickListener(v -> onUpdateClicked(v));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a task finishing after detach does not call the old activity.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onStart() {
        super.onStart();

        // While visible, the status bar uses blueDark; onStop puts back the colour from
        // CacheCleaner. The colour goes through formatHexColour and then parseHexColour before it
        // is applied.
        Window window = this.getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(AppUtils.parseHexColour(AppUtils.formatHexColour(
                ContextCompat.getColor(getContext(), R.color.blueDark))));

        // The task manager is static, so a task started by an earlier instance of this fragment
        // reports to whichever instance last set itself here.
        taskManager.setCallback(this);
        updateButtonState();
        // Runs after updateButtonState so that an invalid form overrides the enabled state it may
        // have just set.
        validateForm();
    }

    @Override
    public void onStop() {
        super.onStop();

        Window window = this.getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(AppUtils.parseHexColour(
                AppUtils.formatHexColour(CacheCleaner.getStatusBarColour())));

        // The stopped fragment is dropped as the callback. The button is greyed until onStart
        // re-evaluates it.
        taskManager.setCallback(null);
        updateButton.setAlpha(0.2F);
        updateButton.setEnabled(false);
    }

    private void bindViews(View view) {
        formLayout = view.findViewById(R.id.linearLayout);

        firstNameField = view.findViewById(R.id.firstNameEditText);
        surnameField = view.findViewById(R.id.lastNameEditText);
        emailField = view.findViewById(R.id.emailEditText);
        phoneField = view.findViewById(R.id.phoneNumberEditText);
        updateButton = view.findViewById(R.id.updateButton);
        messageText = view.findViewById(R.id.messageTextView);
        progressBar = view.findViewById(R.id.progressBar);
    }

    private void addTextWatchers() {
        // Only these three fields get the watcher; the phone field is checked only when
        // validateForm runs for another reason, such as onStart or submitUpdate.
        firstNameField.addTextChangedListener(this);
        surnameField.addTextChangedListener(this);
        emailField.addTextChangedListener(this);
    }

    private boolean onFormTouched(View v, MotionEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return true;
    }

    private void hideKeyboard() {
        // With no focused view there is no window token, and nothing is hidden.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Handle the update button being clicked.
     */
    private void onUpdateClicked(View buttonClicked) {
        submitUpdate();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int countChanged) { }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Check the form on-the-fly
        validateForm();
    }

    private void submitUpdate() {

        // When isTextValidInternationalPhoneNumber() on the phone field is false, nothing is
        // submitted. validateForm runs again to show the phone message.
        if (!this.phoneField.isTextValidInternationalPhoneNumber()) {
            validateForm();
            return;
        }

        // We don't want the user updating more than once
        if (taskManager.hasTask()) {
            Toast.makeText(getContext(), "Already updating", Toast.LENGTH_SHORT).show();
            return;
        }

        // Return early if we don't have an internet connection
        if (!NetworkUtils.isConnected(getContext())) {
            Toast.makeText(getContext(), "No internet connection", Toast.LENGTH_SHORT).show();
            return;
        }

        // Get the session UUID, it is the part that uniquely identifies a user
        String sessionId;
        // submitUpdate needs a stored login session: with none it throws. The session id must be
        // UUID text, or UUID.fromString below throws IllegalArgumentException.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            LoginSessionSettings session = realm.where(LoginSessionSettings.class)
                    .findFirst();
            if (session == null)
                throw new RuntimeException("LoginSession is Empty.");
            sessionId = session.getSessionId();
        }

        // Field text is sent untrimmed, unlike the trimmed values validateForm checks. Each value
        // goes through AppUtils.emptyToNull.
        String firstNames = AppUtils.emptyToNull(this.firstNameField.getText().toString());
        String surname = AppUtils.emptyToNull(this.surnameField.getText().toString());
        String email = AppUtils.emptyToNull(this.emailField.getText().toString());
        String phone = AppUtils.emptyToNull(this.phoneField.getText().toString());
        String homeCountry = null;

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {

            // We always update everything, even if only one property is different
            this.savePersonDetails(firstNames, surname, email, phone, homeCountry);

            // Create a user object to send off
            UserUpdateTask.UserProfile p = new UserUpdateTask.UserProfile(UUID.fromString(sessionId),
                    firstNames, surname, email, phone, homeCountry);

            // Execute the task
            AccountDetailsFragment.taskManager.startTask(new UserUpdateTask(getContext(), p));
            // hasTask is now true, so this greys the button and shows the progress bar until the
            // task finishes.
            updateButtonState();
        }
    }

    /**
     * submitUpdate always passes null for homeCountryId, so each save writes a null home country.
     */
    private void savePersonDetails(String firstName, String surname, String email,
                             String phoneNumber, String homeCountryId) {
        this.person.setFirstName(firstName);
        this.person.setSurname(surname);
        this.person.setEmail(email);
        this.person.setPhoneNo(phoneNumber);
        this.person.setHomeCountryId(homeCountryId);
        persistPerson();
    }

    private void persistPerson() {

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            // copyToRealmOrUpdate replaces the stored row with the same primary key, or inserts it
            // if none exists.
            realm.executeTransaction((realm1) -> {
                User2 user = new User2(this.person);
                realm1.copyToRealmOrUpdate(user);
            });
        }
    }

    @Override
    public void onAsyncTaskFinished(CallbackTask callbackTask, Exception exception) {

        // On failure only a toast is shown, and the Person keeps the values saved in submitUpdate.
        if (exception != null) {
            exception.printStackTrace();
            Toast.makeText(getContext(), "Failed to update account details", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(getContext(), "Account details updated!", Toast.LENGTH_SHORT).show();

            // Store the updated User
            UserUpdateTask t = (UserUpdateTask) callbackTask;
            this.person.setFirstName(t.getUser().getFirstNames());
            this.person.setSurname(t.getUser().getSurname());
            this.person.setEmail(t.getUser().getEmail());
            this.person.setPhoneNo(t.getUser().getPhone());
            try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                // savePerson writes both the user and a LoginSessionSettings built from it in the
                // same executeTransaction call.
                realm.executeTransaction((realm1) -> savePerson(realm1));
            }

            // Inform anybody listening that the account was updated
            if (this.listener != null) {
                this.listener.onAccountUpdated();
            }
        }
        // Runs on both outcomes: it clears the progress state, then validateForm re-greys the
        // button if the form no longer passes.
        updateButtonState();
        validateForm();
    }

    private void savePerson(Realm realm) {
        // The managed User2 returned here is what the LoginSessionSettings is built from, so both
        // rows come from the same write.
        User2 user = realm.copyToRealmOrUpdate(new User2(this.person));
        realm.copyToRealmOrUpdate(new LoginSessionSettings(user));
    }

    /**
     * Builds "TITLE: message" with the title in titleColor and the rest in white; for example
     * ("EMAIL", RED, "x") shows "EMAIL" in red followed by ": x" in white.
     */
    private void showMessage(String title, int titleColor, String message) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Message title can be special colour to show the sort of message,
        // e.g. red means something is wrong
        SpannableString messageTitle = new SpannableString(title);
        messageTitle.setSpan(
                new ForegroundColorSpan(titleColor),
                0, messageTitle.length(), 0);
        builder.append(messageTitle);

        // Message body is always white
        SpannableString messageBody = new SpannableString(": " + message);
        messageBody.setSpan(
                new ForegroundColorSpan(Color.WHITE),
                0, messageBody.length(), 0);
        builder.append(messageBody);

        messageText.setVisibility(View.VISIBLE);
        messageText.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Button and progress state come only from whether the shared task manager holds a task, not
     * from the form.
     */
    private void updateButtonState() {

        // Make button inactive and greyed out while a task is running
        if (taskManager.hasTask()) {
            progressBar.setVisibility(View.VISIBLE);
            updateButton.setEnabled(false);
            updateButton.setAlpha(0.2F);
        }
        else {
            progressBar.setVisibility(View.INVISIBLE);
            updateButton.setEnabled(true);
            updateButton.setAlpha(1F);
        }
    }

    private void validateForm() {

        // Make button inactive and greyed out. If all is OK with the form
        // then it will be activated at the end
        this.updateButton.setEnabled(false);
        this.updateButton.setAlpha(0.2F);

        String firstName = this.firstNameField.getText().toString().trim();
        String surname = this.surnameField.getText().toString().trim();
        String email = this.emailField.getText().toString().trim();
        String phone = this.phoneField.getText().toString().trim();

        // First name and last name not blank are required
        if (firstName.isEmpty() || surname.isEmpty()) {

            // Special message for if we have white space, which is not allowed
            String rawFirstName = this.firstNameField.getText().toString();
            String rawSurname = this.surnameField.getText().toString();
            // Both raw fields are non-empty but one trims to empty: first name "  " with surname
            // "Li" gives INCOMPLETE, while an empty first name gives REQUIRE.
            if (!rawFirstName.isEmpty() && !rawSurname.isEmpty()) {
                this.showMessage("INCOMPLETE", Color.RED, "First name or last name is whitespace");
            }
            else {
                this.showMessage("REQUIRE", Color.RED, "Please enter a first name and a last name");
            }
            return;
        }
        // An empty email is allowed; only non-empty text goes through AppUtils.isValidEmail.
        if (!email.isEmpty() && !AppUtils.isValidEmail(email)) {
            this.showMessage("EMAIL", Color.RED, "Email is not a valid email address");
            return;
        }

        boolean phoneValid = false;
        if (!this.phoneField.isTextValidInternationalPhoneNumber()) {
            this.showMessage("PHONE NUMBER", Color.RED, "Phone number is not valid");
        }
        else {
            phoneValid = true;
        }

        // Check if everything in identical
        boolean identical = true;
        if (!firstName.equals(this.trimmedFirstName())) identical = false;
        if (!surname.equals(this.trimmedSurname())) identical = false;
        if (!email.equals(this.trimmedEmail())) identical = false;
        if (!phone.equals(this.trimmedPhone())) identical = false;

        // Provide a warning message if both email and phone are blank
        if (email.isEmpty() && phone.isEmpty()) {
            this.showMessage("WARNING",
                    ContextCompat.getColor(getContext(), R.color.orange),
                    "Without either an email or a phone number there is " +
                                    "no way for Harbor to contact you in an emergency");
        }

        // Otherwise hide the message once the phone number is valid
        else if (phoneValid) {
            // The message is hidden only when the phone is valid and at least one of email and
            // phone is non-empty; an invalid phone keeps its message.
            this.messageText.setVisibility(View.INVISIBLE);
        }

        // Enable the button unless a task is running
        updateButtonState();
    }
}
