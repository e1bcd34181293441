/*
 * Lets the signed-in user edit their first name, surname, email and phone number, checks the form
 * on every keystroke, and sends changes to the server. onCreate loads the first User2 from Realm
 * into a Person, fills the fields from it, and registers this activity as the TextWatcher, so
 * validateForm runs on each edit. Pressing update saves the edits to Realm at once, then starts a
 * UserUpdateTask through the static taskRunner. onAsyncTaskFinished writes the server's returned
 * values back into the Person and Realm, together with a new LoginSessionSettings.
 */
package uk.co.obsania.solacelivetracking;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.geofence.AppUtils;
import app.geofence.NetworkUtils;
import app.model.LoginSessionSettings;
import app.model.User2;

import com.fredporciuncula.phonemoji.PhonemojiTextInputEditText;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;

import theme.CacheCleaner;

import io.realm.Realm;

import java.util.UUID;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import security.task.UserUpdateTask;

import uk.co.obsania.solacelivetracking.model.Person;

public class ActivityAccountDetails extends CustomThemeActivity
		implements TextWatcher, TaskCallback{

	/**
	 * Static, so it is shared across instances; onCreate replaces it only when no task is running. Its callback
	 * is attached only between onStart and onStop.
	 */
	private static TaskManager taskRunner;

	private LinearLayout formLayout;
	private EditText firstNameEditText;
	private EditText lastNameEditText;
	private EditText emailEditText;
	private Button updateButton;
	private TextView messageTextView;
	private ProgressBar progressBar;
	private PhonemojiTextInputEditText phoneNumberEditText;

	/**
	 * In-memory copy of the saved user: the saved helpers and validateForm's unchanged check read
	 * it, and both submitUpdate and a successful task overwrite it.
	 */
	private Person person;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_details);

		initToolbar();

		if (actionBar != null) {
			actionBar.setTitle("Account Details");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// A runner with a task still running, for example when the activity is recreated
		// mid-update, is kept so its result still arrives; otherwise a new runner is bound to this
		// activity.
		if (taskRunner == null || !taskRunner.hasTask()) {
			taskRunner = new TaskManager(this);
		}

		applyThemeColors();

		// Reads the first User2 row; if there is none, onCreate throws and the screen cannot open.
		try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
			User2 first = realm.where(User2.class).findFirst();
			if (first != null) {
				person = new Person(first);
			} else {
				throw new IllegalStateException("Can not find logged in " + User2.class.getSimpleName());
			}
		}

		bindViews();

		firstNameEditText.setText(savedFirstName());
		lastNameEditText.setText(savedSurname());
		emailEditText.setText(savedEmail());
		phoneNumberEditText.setInternationalPhoneNumber(savedPhoneNo());

		// Watchers are added after the fields are filled, so filling them does not trigger
		// validateForm; onStart runs validation once instead.
		addTextWatchers();

		updateButton.setOnClickListener(view -> onUpdateClicked (view));
	}

	private void bindViews(){
		formLayout = (LinearLayout)findViewById(R.id.linearLayout);
		firstNameEditText = (EditText)findViewById(R.id.firstNameEditText);
		lastNameEditText = (EditText)findViewById(R.id.lastNameEditText);
		emailEditText = (EditText)findViewById(R.id.emailEditText);
		phoneNumberEditText = (PhonemojiTextInputEditText)findViewById(R.id.phoneNumberEditText);
		updateButton = (Button)findViewById(R.id.updateButton);
		messageTextView = (TextView)findViewById(R.id.messageTextView);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
	}

	/**
	 * Each saved helper returns the trimmed stored value, or an empty string for null, so a null
	 * stored value and an empty field compare equal.
	 */
	private String savedEmail(){
		return person.getEmail()!= null? person.getEmail().trim() : "";
	}

	private String savedFirstName(){
		return person.getFirstName()!= null? person.getFirstName().trim() : "";
	}

	private String savedSurname(){
		return person.getSurname()!= null? person.getSurname().trim() : "";
	}

	private String savedPhoneNo(){
		return person.getPhoneNo() != null? person.getPhoneNo().trim() : "";
	}

	/**
	 * Also stores a LoginSessionSettings built from the managed User2 that copyToRealmOrUpdate
	 * returns; it must run inside a transaction, as in onAsyncTaskFinished.
	 */
	private void savePersonAndSession(Realm realm){
		User2 savedUser = realm.copyToRealmOrUpdate(new User2(person));
		realm.copyToRealmOrUpdate(new LoginSessionSettings(savedUser));
	}

	private void savePerson(Realm realm){
		realm.copyToRealmOrUpdate(new User2(person));
	}

	private void addTextWatchers(){
		firstNameEditText.addTextChangedListener(this);
		lastNameEditText.addTextChangedListener(this);
		emailEditText.addTextChangedListener(this);
		phoneNumberEditText.addTextChangedListener(this);
	}

	private void onUpdateClicked(View view){
		submitUpdate();
	}

	/**
	 * Shows a toast and stops if a task is running or there is no connection. Otherwise it reads
	 * the session id, saves the edits locally first, then starts the server update.
	 */
	private void submitUpdate(){
		String message = null;
		if(taskRunner.hasTask()){
			message = "Already updating";
		}
		else if (!NetworkUtils.isConnected(this)) {
			message = "No internet connection";
		} else {
			String loginSessionId ;
			try(Realm realm = Realm.getInstance(SolaceDB.getConfig())){
				LoginSessionSettings loginSession = realm.where(LoginSessionSettings.class).findFirst();
				if(loginSession != null){
					loginSessionId = loginSession.getSessionId();
				}
				else {
					// A missing login session throws instead of showing the user a message.
					throw new RuntimeException("LoginSession is Empty.");
				}
			}

			// Field text is sent as typed, without the trimming validateForm applies; emptyToNull
			// handles empty fields.
			String firstName = AppUtils.emptyToNull(firstNameEditText.getText().toString());
			String surname = AppUtils.emptyToNull(lastNameEditText.getText().toString());
			String email = AppUtils.emptyToNull(emailEditText.getText().toString());
			String phoneNo = AppUtils.emptyToNull(phoneNumberEditText.getText().toString());
			try(Realm realm = Realm.getInstance(SolaceDB.getConfig())){
				// Home country is cleared locally and sent as null in the profile on every update.
				updatePersonLocally(firstName, surname, email, phoneNo, null);

				// UUID.fromString throws IllegalArgumentException if the stored session id is not
				// in UUID form.
				UserUpdateTask.UserProfile userProfile = new UserUpdateTask.UserProfile(UUID.fromString(loginSessionId), firstName,
						surname,
						email,
						phoneNo,
						null);
				UserUpdateTask asyncTask = new UserUpdateTask(this, userProfile);
				taskRunner.startTask(asyncTask);
				updateProgressState();

			}
		}

		if(message != null) {
			Toast.makeText(this,
					message,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Overwrites every Person field, including home country, then saves it in a Realm transaction;
	 * a null argument clears that field.
	 */
	private void updatePersonLocally(String firstName, String surname,
									String email, String phoneNo,
									String homeCountryId){
		person.setFirstName(firstName);
		person.setSurname(surname);
		person.setEmail(email);
		person.setPhoneNo(phoneNo);
		person.setHomeCountryId(homeCountryId);
		try(Realm realm = Realm.getInstance(SolaceDB.getConfig())){
			realm.executeTransaction((r) -> savePerson(r));
		}
	}

	/**
	 * On success the server's copy wins: the returned names, email and phone replace the local
	 * edits, and the following validateForm shows SAVED if they match the fields.
	 */
	@Override
	public void onAsyncTaskFinished(CallbackTask callbackTask, Exception e) {
		if(e != null){
			e.printStackTrace();
			Toast.makeText(this, "Failed to update account details",
					Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(this, "Account details updated!",
					Toast.LENGTH_SHORT).show();
			UserUpdateTask task = ((UserUpdateTask) callbackTask);
			person.setFirstName(task.getUser().getFirstNames());
			person.setSurname(task.getUser().getSurname());
			person.setEmail(task.getUser().getEmail());
			person.setPhoneNo(task.getUser().getPhone());
			try(Realm realm = Realm.getInstance(SolaceDB.getConfig())){
				realm.executeTransaction((r) -> savePersonAndSession(r));
			}
		}
		updateProgressState();
		validateForm();
	}

	/**
	 * Shows "TYPE: message" with the type in typeColor and the rest in white; for example,
	 * ("EMAIL", RED, "x") shows EMAIL in red, then ": x" in white.
	 */
	private void showMessage(String type, int typeColor, String message){
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
		SpannableString messageType = new SpannableString(type);
		ForegroundColorSpan colorTextSpan = new ForegroundColorSpan(typeColor);
		messageType.setSpan(colorTextSpan, 0, messageType.length(), 0);
		spanBuilder.append(messageType);

		SpannableString messageStr = new SpannableString(": " + message);
		ForegroundColorSpan colorMessageSpan = new ForegroundColorSpan(Color.WHITE);
		messageStr.setSpan(colorMessageSpan, 0, messageStr.length(), 0);
		spanBuilder.append(messageStr);

		messageTextView.setVisibility(View.VISIBLE);
		messageTextView.setText(spanBuilder, TextView.BufferType.SPANNABLE);
	}

	/**
	 * The button follows the runner: disabled and dimmed to 0.2 alpha while a task exists, enabled
	 * at full alpha otherwise.
	 */
	private void updateProgressState(){
		if(taskRunner.hasTask()){
			progressBar.setVisibility(View.VISIBLE);
			updateButton.setEnabled(false);
			updateButton.setAlpha(0.2F);
		} else {
			progressBar.setVisibility(View.INVISIBLE);
			updateButton.setEnabled(true);
			updateButton.setAlpha(1.0F);
		}
	}

	/**
	 * Disables the button first, and re-enables it only through the final updateProgressState.
	 * That happens only when both names are present, the email and phone pass, and at least one
	 * field differs from the saved values.
	 */
	private void validateForm(){
		updateButton.setEnabled(false);
		updateButton.setAlpha(0.2F);
		String newFirstName = firstNameEditText.getText().toString().trim();
		String newLastName = lastNameEditText.getText().toString().trim();
		String newEmail = emailEditText.getText().toString().trim();
		String newPhoneNumber = phoneNumberEditText.getText().toString().trim();

		String type;
		String message;
		int typeColor;
		if(newFirstName.isEmpty() || newLastName.isEmpty()){
			typeColor = Color.RED;
			// Untrimmed text separates empty (REQUIRE) from whitespace only (INCOMPLETE); a first
			// name of three spaces trims to empty but is not empty, so it gives INCOMPLETE.
			if(firstNameEditText.getText().toString().isEmpty() ||
				lastNameEditText.getText().toString().isEmpty()){
				type = "REQUIRE";
				message = "Please enter a first name and a last name";
			} else {
				type = "INCOMPLETE";
				message = "First name or last name is whitespace";
			}
			showMessage(type, typeColor, message);
			return;
		}

		// An empty email passes; only non-empty text goes to isValidEmail.
		if(!newEmail.isEmpty() && !AppUtils.isValidEmail(newEmail)){
			typeColor = Color.RED;
			type = "EMAIL";
			message = "Email is not a valid email address";
			showMessage(type, typeColor, message);
			return;
		}

		// The phone check runs even on an empty field, so whether an empty phone passes depends on
		// isTextValidInternationalPhoneNumber.
		if (!phoneNumberEditText.isTextValidInternationalPhoneNumber()){
			typeColor = Color.RED;
			type = "PHONE NUMBER";
			message = "Phone number is not valid";
			showMessage(type, typeColor, message);
			return;
		}

		boolean isSameFirstName = newFirstName.equals(savedFirstName().trim());
		boolean isSameSurname = newLastName.equals(savedSurname().trim());
		boolean isSameEmail = newEmail.equals(savedEmail().trim());
		boolean isSamePhoneNo = newPhoneNumber.equals(savedPhoneNo().trim());
		boolean allFieldsRemainTheSame = isSameFirstName && isSameSurname &&
				isSameEmail
				&& isSamePhoneNo ;

		if(allFieldsRemainTheSame){
			typeColor = Color.GREEN;
			type = "SAVED";
			message = "These details are saved";
			showMessage(type, typeColor, message);
			return;
		}
		else if(newEmail.isEmpty() && newPhoneNumber.isEmpty()){
			typeColor = ContextCompat.getColor(this, R.color.orange);
			type = "WARNING";
			message = "Without either an email or a phone number " +
					"there is no way for Brightmoor to contact you in an emergency";
			showMessage(type, typeColor, message);
		} else {
			messageTextView.setVisibility(View.INVISIBLE);
		}

		updateProgressState();
	}

	/**
	 * Sets the status bar to blueDark, then attaches the callback and refreshes the button, so the
	 * state shown reflects a task that may have finished while stopped.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(AppUtils.parseHexColour(AppUtils.formatHexColour(
				ContextCompat.getColor(this, R.color.blueDark))));

		taskRunner.setCallback(this);
		updateProgressState();
		validateForm();
	}

	/**
	 * Restores the status bar colour from CacheCleaner, detaches the callback, and keeps the
	 * button disabled until onStart validates again.
	 */
	@Override
	public void onStop(){
		super.onStop();
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(AppUtils.parseHexColour(AppUtils.formatHexColour(CacheCleaner.getStatusBarColour())));
		taskRunner.setCallback(null);
		updateButton.setAlpha(0.2F);
		updateButton.setEnabled(false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Validation runs on every text change in any of the four watched fields.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		validateForm();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
