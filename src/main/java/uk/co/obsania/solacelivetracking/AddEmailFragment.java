/*
 * Shows a form for adding one more email address to the signed-in account: the user types an
 * address, picks a stored email type from a spinner and taps the button. submitEmail checks the
 * format, and postEmail reads the session id and the chosen type's id from Realm and hands an
 * AddEmailTask to the shared TaskManager. onAsyncTaskFinished then either shows a red error in the
 * result view or passes the parsed Email to the ResultCallback. The layout is generic, so
 * configureViews fills in its title, description, label and hint in code, and shows the progress
 * bar only if the runner reports a task when the view is built.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;
import app.geofence.ResultCallback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.EmailType;
import app.model.LoginSessionSettings;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.Email;

public class AddEmailFragment extends Fragment implements TaskCallback {

    /**
     * Static, so every instance shares the runner made by the most recent newInstance call, or by
     * onCreate when there is none. configureViews asks it whether a request is still running.
     */
    private static TaskManager taskRunner;

    /**
     * Set only through newInstance. An instance made by the public no-argument constructor has no
     * listener, so a successful result is then not passed on.
     */
    private ResultCallback listener;

    private Context context;

    /**
     * Holds the Email parsed by the last successful AddEmailTask. It stays null if a task that
     * finished without error was not an AddEmailTask, and that null is what the listener then
     * receives.
     */
    private Email email;

    private ConstraintLayout parentLayout;
    private Button updateButton;
    private TextView titleView, descriptionView, resultView, dataNameView;
    private EditText emailInput;
    private Spinner emailTypeSpinner;
    /**
     * Rebuilt on each onCreateView and backs the spinner's adapter, so its order is the order
     * shown to the user.
     */
    private ArrayList<String> emailTypeNames;
    private ProgressBar progressBar;
    // =============================================================================================
    // ==================================== XXX Lifecycle XXX ======================================
    // =============================================================================================

    public AddEmailFragment(){
    }

    /**
     * Keeps the context and callback only for this object; a fragment recreated by the system goes
     * through the public constructor instead and gets neither.
     */
    private AddEmailFragment(Context context, ResultCallback listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces the static runner with a new TaskManager for the given context before the fragment
     * is built.
     */
    public static AddEmailFragment newInstance(Context context, ResultCallback listener) {
        taskRunner = new TaskManager(context);
        return new AddEmailFragment(context, listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An existing runner is kept, so a request started before recreation is still the one
        // configureViews asks about; a runner is made here only when the static field is still
        // empty.
        if (taskRunner == null) taskRunner = new TaskManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_additional_phone_num_info, container, false);

        // Must run first: every view field used below is null until bindViews assigns it.
        bindViews(view);

        // Hidden until a format check or a failed request writes a message into it.
        resultView.setVisibility(View.GONE);

        // Tapping the background closes the soft keyboard.
        parentLayout.setOnClickListener(view1 -> hideKeyboard(view, view1));

        emailTypeNames = new ArrayList<>();

        // The spinner lists stored EmailType names in query order. postEmail looks the chosen name
        // up again by "emailTypeName", so each name should identify one type.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {

            RealmQuery<EmailType> query = realm.where(EmailType.class);
            for (EmailType type : query.findAll()) {

                emailTypeNames.add(type.getEmailTypeName());
            }
        }

        // The first name collected above is the spinner's default selection.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, emailTypeNames);
         emailTypeSpinner.setAdapter(adapter);

        // The button goes through submitEmail, so the format check always runs before postEmail.
        updateButton.setOnClickListener(this::submitEmail);

        // A request started before the fragment was recreated reports to this instance.
        taskRunner.setCallback(this);

        // Runs after bindViews because it writes into the bound views, and after setCallback so
        // the runner is the one this instance listens to.
        configureViews();

        return view;
    }

    // =============================================================================================
    // ===================================== XXX Action XXX ========================================
    // =============================================================================================

    private void hideKeyboard(View view, View view1) {

        // getActivity returns null once the fragment is detached; then nothing happens. The
        // keyboard is closed for the window of the root view passed in.
        Activity activity = this.getActivity();
        if (activity != null) {

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void submitEmail(View view) {

        String value = emailInput.getText().toString();

        // A valid address goes straight to postEmail; an invalid one only shows a red message and
        // sends nothing.
        if (AppUtils.isValidEmail(value))

            postEmail(value);

        else {

            resultView.setVisibility(View.VISIBLE);
            resultView.setText("Invalid email.");
            resultView.setTextColor(getResources().getColor(R.color.red));
        }
    }

    private void postEmail(String data) {

        // The two ids stay null unless the Realm lookups below find them.
        String emailTypeName = emailTypeSpinner.getSelectedItem().toString(), userId = null, emailTypeId = null;

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {

            // The first LoginSessionSettings row supplies the session id, which is sent as userId.
            LoginSessionSettings session = realm.where(LoginSessionSettings.class).findFirst();
            if (session != null) userId = session.getSessionId();

            // Maps the displayed name back to its id; if two types share a name, findFirst returns
            // the first match.
            EmailType emailType = realm.where(EmailType.class).equalTo("emailTypeName", emailTypeName).findFirst();
            if (emailType != null) emailTypeId = emailType.getEmailTypeId();
        }

        // Without a session or a matching type, no request is sent and no message is shown.
        if (userId == null || emailTypeId == null) return;

        // Set again here so the result reaches this instance even if the runner's callback was
        // changed after onCreateView.
        taskRunner.setCallback(this);

        // The ids travel in the query, for example userId=42&emailTypeId=3, while the address goes
        // in the body.
        AddEmailTask task = new AddEmailTask(getContext(),
                String.format("userId=%s&emailTypeId=%s", userId, emailTypeId), data);
        taskRunner.startTask(task);
    }

    // =============================================================================================
    // ==================================== XXX Display XXX ========================================
    // =============================================================================================

    private void configureViews(){

        // Read once per view creation; no other method here changes the bar.
        progressBar.setVisibility(taskRunner.hasTask() ? View.VISIBLE : View.GONE);
        titleView.setText("Add Additional \n Email");
        String description = "Add an additional email to your " + getString(R.string.app_name) + " account. \n\n This is useful to get hold of you if you can not be reached on your primary.";

        descriptionView.setText(description);

        dataNameView.setText("Email");

        emailInput.setHint("someone@something.com");
    }

    private void bindViews(View view){

        parentLayout    = view.findViewById(R.id.parent);
        titleView       = view.findViewById(R.id.title);
        descriptionView = view.findViewById(R.id.description);
        dataNameView    = view.findViewById(R.id.dataNameTextView);
        emailInput      = view.findViewById(R.id.dataEditText);
        emailTypeSpinner = view.findViewById(R.id.dataTypeSpinner);
        resultView      = view.findViewById(R.id.result);
        updateButton    = view.findViewById(R.id.updateButton);
        progressBar     = view.findViewById(R.id.progressBar);
    }

    // =============================================================================================
    // ====================================== XXX Handler XXX ======================================
    // =============================================================================================
    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception error) {

        // On failure the listener is not called and the email field keeps its previous value.
        if (error != null) {

            resultView.setVisibility(View.VISIBLE);
            resultView.setText("Couldn't add email.");
            resultView.setTextColor(getResources().getColor(R.color.red));
        }

        else {

            // Only an AddEmailTask carries an Email, so other tasks reaching this callback leave
            // the field as it is.
            if (task instanceof AddEmailTask) {

                AddEmailTask addEmailTask = (AddEmailTask)task;
                email = addEmailTask.getEmail();
            }

            // The listener gets the newly parsed Email, or null if the task carried none.
            if (listener != null) listener.onResult(email);
        }
    }

    // =============================================================================================
    // ===================================== XXX Classes XXX =======================================
    // =============================================================================================

    public static class AddEmailTask extends JsonApiAsyncTask {

        /**
         * Filled by readJson from the response; null until then.
         */
        private Email email;

        public AddEmailTask(Context context, String params, String emailAddress){

            // Passes the endpoint path and the userId and emailTypeId query to the superclass.
            super(context, "userEmail/insert", params);

            setHttpBody(new HttpTask.RawBody(SolaceApiTask.stringAsBytes("\"" + emailAddress + "\""), "application/json"));
            setHttpMethod(HttpTask.HttpMethod.POST);
        }

        public Email getEmail() {
            return email;
        }

        @Override
        protected void readJson(JSONObject json) throws JSONException {

            // Parses the response object into the Email that getEmail returns.
            email = new Email(json);
        }
    }
}
