/*
 * Shows a screen for adding an extra email address to the user's account. Email type names are
 * read from the local Realm database into a spinner, and the typed address is checked before
 * anything is sent. pushDataToServer then resolves the logged-in user id and the chosen type's id
 * and posts the address to "userEmail/insert" through a static task manager shared by every
 * instance. When the request ends, onAsyncTaskFinished either shows a red failure message or
 * passes the parsed Email to the DataUpdateImpl listener.
 */
package uk.co.obsania.solacelivetracking;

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

import com.jalverex.android.task.AbstractAsyncTask;
import com.jalverex.android.task.ApiAsyncTask;
import com.jalverex.android.task.AsyncTaskCallback;
import com.jalverex.android.task.AsyncTaskManager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.Email;
import uk.co.obsania.solacelivetracking.realm.RealmContactEmailType;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.util.DataUpdateImpl;
import uk.co.obsania.solacelivetracking.util.Utilities;

public class AdditionalEmailFragment extends Fragment implements AsyncTaskCallback {
    public static final String TAG = "uk.co.obsania.solacelivetracking.AdditionalEmailFragment";
    /**
     * Static, so a running request outlives a recreated fragment, and each new view can read
     * isManagingTask to decide whether to show the progress bar.
     */
    private static final AsyncTaskManager taskManager = new AsyncTaskManager();

    private Context mContext;
    private DataUpdateImpl mCallback;
    private ConstraintLayout layout;
    private TextView titleTxt;
    private TextView description;
    private TextView dataNameTxt;
    private EditText dataEditText;
    private Spinner dataTypeSpinner;
    private TextView result;
    private Button updateButton;
    private ProgressBar progressBar;

    private ArrayList<String> dataList;

    private Email email;

    public AdditionalEmailFragment() {
    }

    /**
     * Only newInstance reaches this; the public no-argument constructor leaves both fields null,
     * which is why mCallback is null-checked before use.
     */
    private AdditionalEmailFragment(Context mContext, DataUpdateImpl mCallback) {
        this.mContext = mContext;
        this.mCallback = mCallback;
    }

    public static AdditionalEmailFragment newInstance(Context context, DataUpdateImpl callback) {
        return new AdditionalEmailFragment(context, callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_additional_phone_num_info, container, false);
        // Must run before anything else here, because every later step touches the view fields it
        // assigns.
        connectIds(view);
        result.setVisibility(View.GONE);

        // Tapping the background hides the soft keyboard; getActivity can be null while detached,
        // and getSystemService can also return null.
        layout.setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        dataList = new ArrayList<>();
        // The Realm instance is closed by try-with-resources once the type names are copied out,
        // so only plain strings reach the adapter.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            RealmResults<RealmContactEmailType> emailTypes = realm.where(RealmContactEmailType.class)
                    .findAll();
            for (RealmContactEmailType type : emailTypes) {
                dataList.add(type.getTypeName());
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, dataList);
        dataTypeSpinner.setAdapter(adapter);

        updateButton.setOnClickListener(v -> {
            String data = dataEditText.getText().toString();
            // Only text that passes Utilities.isEmailValid is sent; anything else shows a red
            // message and makes no request.
            if (Utilities.isEmailValid(data)) {
                pushDataToServer(data);
            } else {
                result.setVisibility(View.VISIBLE);
                result.setText("Invalid email.");
                result.setTextColor(getResources().getColor(R.color.red));
            }

        });

        // A request started before the fragment was recreated reports to this instance.
        taskManager.setCallback(this);
        // Sets the progress bar from the shared manager, so a request still running after
        // recreation shows as busy on the new view.
        updateUI();


        return view;
    }

    private void connectIds(View view) {
        layout = (ConstraintLayout) view.findViewById(R.id.parent);
        titleTxt = (TextView) view.findViewById(R.id.title);
        description = (TextView) view.findViewById(R.id.description);
        dataNameTxt = (TextView) view.findViewById(R.id.dataNameTextView);
        dataEditText = (EditText) view.findViewById(R.id.dataEditText);
        dataTypeSpinner = (Spinner) view.findViewById(R.id.dataTypeSpinner);
        result = (TextView) view.findViewById(R.id.result);
        updateButton = (Button) view.findViewById(R.id.updateButton);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    private void updateUI() {
        if (!taskManager.isManagingTask()) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        titleTxt.setText("Add Additional \n Email");
        description.setText("Add an additional email to your " + getString(R.string.app_name) + " account. \n\n This is useful to get hold of you if you can not be reached on your primary.");
        dataNameTxt.setText("Email");
        dataEditText.setHint("someone@something.com");
    }

    private void pushDataToServer(String email) {
        // The spinner holds only names, so the chosen name is matched back to its type id by
        // typeName equality; with duplicate names, findFirst takes the first match.
        String selectedType = dataTypeSpinner.getSelectedItem().toString();
        String userId = null;
        String typeId = null;

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            // The user id comes from the first stored login session; with no session, userId stays
            // null.
            RealmLoginSession realmLoginSession = realm.where(RealmLoginSession.class).findFirst();
            if (realmLoginSession != null) {
                userId = realmLoginSession.getUserId();
            }

            RealmContactEmailType type = realm.where(RealmContactEmailType.class)
                    .equalTo("typeName", selectedType)
                    .findFirst();
            if (type != null) {
                typeId = type.getEmailTypeId();
            }
        }

        // If either lookup failed, nothing is sent and no message is shown.
        if (userId != null && typeId != null) {
            taskManager.setCallback(this);
            // With userId 42 and type id 3, the query is "userId=42&emailTypeId=3", and the
            // address travels separately in the request body.
            taskManager.execute(new AddEmailAsyncTask(getContext(), String.format("userId=%s&emailTypeId=%s", userId, typeId), email));
        }
    }


    //////////////// AsyncTask Callback /////////////////////

    @Override
    public void onAsyncTaskFinished(AbstractAsyncTask task, Exception error) {
        // Any error shows the failure text, and the listener is not called.
        if (error != null) {
            result.setVisibility(View.VISIBLE);
            result.setText("Couldn't add email.");
            result.setTextColor(getResources().getColor(R.color.red));
        } else {
            if (task instanceof AddEmailAsyncTask) {
                // The field keeps the most recent successful result, which is what gets passed on
                // if a later callback carries another task type.
                email = ((AddEmailAsyncTask) task).getEmail();
            }

            // Also runs if another task type finishes, in which case it passes the email from a
            // previous add, possibly null. No listener is attached after recreation.
            if (mCallback != null) {
                mCallback.onDataUpdateCompleted(email);
            }

        }
    }

    /**
     * Static nested, so it holds no reference to the fragment; the parsed result waits in its own
     * field until the callback reads it through getEmail.
     */
    public static class AddEmailAsyncTask extends JsonApiAsyncTask {

        private Email email;

        public AddEmailAsyncTask(Context context, String query, String data) {
            // The stored auth code, the endpoint path and the query string are all handed to
            // JsonApiAsyncTask.
            super(new SharedPreferencesManager(context).loadAuthCode(), "userEmail/insert", query);
            setHttpBody(new ApiAsyncTask.HttpBody(stringAsBytes(String.format("\"%s\"", data)), "application/json"));
            setHttpMethod(ApiAsyncTask.HttpMethod.POST);
        }

        @Override
        protected void readJson(JSONObject jsonObject) throws JSONException {
            // Builds the Email from the response object handed to readJson, which is what getEmail
            // later returns.
            email = new Email(jsonObject);
        }

        /**
         * Returns null until readJson has run.
         */
        public Email getEmail() {
            return email;
        }
    }
}
