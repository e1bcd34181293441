/*
 * Shows a form for adding an extra phone number to the signed-in account. onCreateView fills a
 * type spinner from the PhoneNumberType2 records stored in Realm and wires the button to
 * validation. A valid number is sent by looking up the session id and the chosen type's id in
 * Realm, building a query string and starting an AddPhoneNumberTask on the class-wide taskManager.
 * The result comes back through onAsyncTaskFinished: on success the parsed PhoneNumber goes to the
 * ResultCallback given at construction, and on failure a red message is shown.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;
import app.geofence.ResultCallback;
import app.model.LoginSessionSettings;
import app.model.PhoneNumberType2;
import uk.co.obsania.solacelivetracking.db.SolaceDB;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.PhoneNumber;

public class AddPhoneNumberFragment extends Fragment implements TaskCallback {

    private Context context;

    private ResultCallback callback;
    private PhoneNumber phoneNumber;
    /**
     * Static, so one manager is shared by every instance and outlives a recreated fragment.
     * newInstance always replaces it, while onCreate only creates one when none exists yet.
     */
    private static TaskManager taskManager;
    public ProgressBar progressBar;

    private TextView resultView, titleView, descriptionView, dataNameView;
    private EditText dataInput;
    private ConstraintLayout parentLayout;
    private Button updateButton;
    private Spinner typeSpinner;

    /**
     * The framework uses this constructor when it recreates the fragment. context and callback
     * then stay null, so onAsyncTaskFinished skips the callback.
     */
    public AddPhoneNumberFragment(){

    }

    public AddPhoneNumberFragment(Context context, ResultCallback callback){
        this.context = context;
        this.callback = callback;
    }

        /**
         * The progress bar follows whether taskManager currently holds a task. Calling this right
         * after startTask shows it, and calling it again on completion hides it. The label and
         * hint texts are reset on every call.
         */
        private void updateUi() {
            if (taskManager.hasTask()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            titleView.setText("Add Additional \n Phone Number");
            descriptionView.setText("Add an additional phone number to your SafeRoute account. \n\n In the event of an SOS, if your primary number can not be reached, your additional phone numbers will be tried instead.");
            dataNameView.setText("Phone Number");
            dataInput.setHint("+447000000000");
    }

    private void bindViews(View view) {
        parentLayout = view.findViewById(R.id.parent);
        titleView = view.findViewById(R.id.title);
        descriptionView = view.findViewById(R.id.description);
        dataNameView = view.findViewById(R.id.dataNameTextView);
        dataInput = view.findViewById(R.id.dataEditText);
        typeSpinner = view.findViewById(R.id.dataTypeSpinner);
        resultView = view.findViewById(R.id.result);
        updateButton = view.findViewById(R.id.updateButton);
        progressBar = view.findViewById(R.id.progressBar);
    }

    /**
     * Uses the window token of the fragment's root view. It does nothing when the fragment is
     * detached from an activity or the input service is unavailable.
     */
    private void hideKeyboard(View view, View v) {
        Activity activity = getActivity();
        if (null != activity) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Only input accepted by AppUtils.isPhoneNumber is sent. Anything else shows a red error and
     * starts no request.
     */
    private void onUpdateClicked(View v) {
            String dataValue = dataInput.getText().toString();

            if (AppUtils.isPhoneNumber(dataValue)) {
                submitPhoneNumber(dataValue);
            } else {
                resultView.setVisibility(View.VISIBLE);
                resultView.setText("Invalid phone number.");
                resultView.setTextColor(getResources().getColor(R.color.red));
            }
    }

    /**
     * Replaces the shared taskManager before building the fragment, discarding whatever manager an
     * earlier instance used.
     */
    public static AddPhoneNumberFragment newInstance(Context context, ResultCallback callback) {
        taskManager = new TaskManager(context);
        return new AddPhoneNumberFragment(context, callback);
    }

    /**
     * Both ids must be found in Realm: userId from the first LoginSessionSettings and the type id
     * from the record whose typeName matches the spinner text. If either is missing, nothing is
     * sent and no message appears. Realm is closed by try-with-resources before the request
     * starts, so only the plain strings are carried out. For example, session "abc" and type id
     * "7" give the query "userId=abc&phoneNumberTypeId=7".
     */
    private void submitPhoneNumber(String phoneNumber) {
        String typeName = typeSpinner.getSelectedItem().toString();
        String userId = null;
        String phoneNumberTypeId = null;
        try(Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            LoginSessionSettings loginSessionSettings = realm.where(LoginSessionSettings.class).findFirst();
            if (null != loginSessionSettings) {
                userId = loginSessionSettings.getSessionId();
            }
            PhoneNumberType2 phoneNumberType = realm.where(PhoneNumberType2.class).equalTo("typeName", typeName).findFirst();
            if (null != phoneNumberType) {
                phoneNumberTypeId = phoneNumberType.getPhoneNumberTypeId();
            }
        }
        if (null != userId && null != phoneNumberTypeId) {
            // The callback is set before the task starts so that its completion reaches this
            // instance.
            taskManager.setCallback(this);
            String query = String.format("userId=%s&phoneNumberTypeId=%s", userId, phoneNumberTypeId);
            AddPhoneNumberTask task = new AddPhoneNumberTask(getContext(), query, phoneNumber);
            taskManager.startTask(task);
            // Called after startTask so that the progress bar appears while the request runs.
            updateUi();
        }
    }

    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception exception) {
        // The progress bar is refreshed first from the manager's current state, whatever the
        // outcome.
        updateUi();
        if (exception != null) {
            resultView.setVisibility(View.VISIBLE);
            resultView.setText("Couldn't add phone number.");
            resultView.setTextColor(getResources().getColor(R.color.red));
        } else {
            if (task instanceof AddPhoneNumberTask) {
                AddPhoneNumberTask phoneNumberTask = (AddPhoneNumberTask) task;
                // For any other task type, phoneNumber keeps its earlier value, and that value is
                // what gets passed to the callback.
                phoneNumber = phoneNumberTask.getPhoneNumber();
            }
            if (null != callback) {
                callback.onResult(phoneNumber);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a manager already set by newInstance or by an earlier instance, so a running task
        // is not lost.
        if (taskManager == null) {
            taskManager = new TaskManager(getContext());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_additional_phone_num_info, container, false);

        bindViews(root);

        resultView.setVisibility(View.GONE);

        parentLayout.setOnClickListener(v -> hideKeyboard(root, v));

        // The spinner lists the typeName of every stored PhoneNumberType2 in query order.
        // submitPhoneNumber looks the type up again by this exact name.
        List<String> items = new ArrayList<>();
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            for (PhoneNumberType2 phoneNumberType : realm.where(PhoneNumberType2.class).findAll()) {
                items.add(phoneNumberType.getTypeName());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
        typeSpinner.setAdapter(adapter);

        updateButton.setOnClickListener(v -> onUpdateClicked(v));
        // A request started before the fragment was recreated reports to this instance.
        taskManager.setCallback(this);
        updateUi();
        return root;
    }

    /**
     * Posts to "userPhoneNumber/insert" with the ids in the query and the number as the JSON body.
     * readJson turns the response object into a PhoneNumber.
     */
    public static class AddPhoneNumberTask extends JsonApiAsyncTask {

        private PhoneNumber phoneNumber;

        public AddPhoneNumberTask(Context context, String query, String phoneNumber) {
            super(context, "userPhoneNumber/insert", query);
            // The number is wrapped in quotes so the body is a JSON string literal. For example,
            // +447000000000 is sent as "+447000000000" including the quotes.
            this.setHttpBody(new HttpTask.RawBody(SolaceApiTask.stringAsBytes("\"" + phoneNumber + "\""), "application/json"));
            this.setHttpMethod(HttpTask.HttpMethod.POST);
        }

        public PhoneNumber getPhoneNumber() {
            return phoneNumber;
        }

        @Override
        protected void readJson(JSONObject root) throws JSONException {
            // phoneNumber stays null until a response has been parsed.
            this.phoneNumber = new PhoneNumber(root);
        }
    }
}
