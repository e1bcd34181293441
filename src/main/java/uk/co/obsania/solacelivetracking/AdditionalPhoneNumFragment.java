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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.PhoneNumber;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.RealmPhoneNumberType;
import uk.co.obsania.solacelivetracking.util.DataUpdateImpl;
import uk.co.obsania.solacelivetracking.util.Utilities;

/**
 * Lets the user add an additional phone number to their account and hands the number the server
 * returns to the listener given to newInstance.
 */
public class AdditionalPhoneNumFragment extends Fragment implements AsyncTaskCallback {


    // Log tag
    public static final String TAG = "uk.co.obsania.solacelivetracking.AdditionalPhoneNumFragment";

    // Task manager
    private static final AsyncTaskManager taskManager = new AsyncTaskManager();

    // Context
    private Context mContext;

    // Views
    private ConstraintLayout layout;
    private TextView description;
    private TextView titleTxt; //  title
    private TextView dataNameTxt; //  data name
    private EditText dataEditText; // data (new data)
    private Spinner dataTypeSpinner; // data type dropdown
    private TextView result;
    private Button updateButton;
    public ProgressBar progressBar;

    // PhoneNumber
    private PhoneNumber phoneNumber;

    /**
     * Listener in charge of receiving updated String pushed to server from the fragment.
     * Parameter of newInstance function in this fragment.
     */
    private DataUpdateImpl mCallback;

    // Constructors
    public AdditionalPhoneNumFragment(){}

    public AdditionalPhoneNumFragment(final Context context, final DataUpdateImpl mCallback){
        this.mContext = context;
        this.mCallback = mCallback;
    }

    /**
     * @param mCallback listener in charge receiving a callback for when the phone number update is completed on the server.
     */
    public static AdditionalPhoneNumFragment newInstance(Context context, DataUpdateImpl mCallback) {
        final AdditionalPhoneNumFragment fragment = new AdditionalPhoneNumFragment(context, mCallback);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_additional_phone_num_info, container, false);
        connectIds(view);

        result.setVisibility(View.GONE);

        // Tapping the background hides the soft keyboard. The activity or input service may be
        // absent, so both are checked.
        layout.setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        });

        // Get the phoneNumberTypes & add them to the spinner dropdown
        List<String> phoneNumberTypes = new ArrayList<>();
        // Type names are copied into plain strings inside the try, because the Realm instance is
        // closed when the block exits.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            for (RealmPhoneNumberType realmPhoneNumberType : realm.where(RealmPhoneNumberType.class).findAll()) {
                phoneNumberTypes.add(realmPhoneNumberType.getTypeName());
            }
        }

        // Add items to spinner
        ArrayAdapter dataTypeSpinnerArrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, phoneNumberTypes);
        dataTypeSpinner.setAdapter(dataTypeSpinnerArrayAdapter);


        // Input is sent only if it passes validation. Otherwise a red message is shown and nothing
        // is sent.
        updateButton.setOnClickListener(v -> {
            String newData = dataEditText.getText().toString();
            if(Utilities.isPhoneNumberValid(newData)){
                /*
                    RUN POST ASYNC TASK TO PUSH DATA TO SERVER FOR PHONE NUMBER TYPE
                */
                pushDataToServer(newData);
            }else{
                result.setVisibility(View.VISIBLE);
                result.setText("Invalid phone number.");
                result.setTextColor(getResources().getColor(R.color.red));
            }
        });

        // A request started before the fragment was recreated reports to this instance.
        taskManager.setCallback(this);
        updateUI();
        return view;
    }

    //endregion Fragment Lifecycle Methods

    //region ID Connection Method

    /**
     * Connects the layout views to the fragment
     */
    private void connectIds(View fragmentView) {
        layout = fragmentView.findViewById(R.id.parent);
        titleTxt = fragmentView.findViewById(R.id.title);
        description = fragmentView.findViewById(R.id.description);
        dataNameTxt = fragmentView.findViewById(R.id.dataNameTextView);
        dataEditText = fragmentView.findViewById(R.id.dataEditText);
        dataTypeSpinner = fragmentView.findViewById(R.id.dataTypeSpinner);
        result = fragmentView.findViewById(R.id.result);
        updateButton = fragmentView.findViewById(R.id.updateButton);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
    }
    //endregion ID Connection Method

    //region UI Methods

    /**
     * Setup initial UI for the additional phone number fragment
     */
    private void updateUI() {
        // The progress bar follows the shared task manager, so it stays visible after view
        // recreation while a request is still running.
        if(!taskManager.isManagingTask()){
            progressBar.setVisibility(View.GONE);
        }else{
            progressBar.setVisibility(View.VISIBLE);
        }

        titleTxt.setText("Add Additional \n Phone Number");
        description.setText("Add an additional phone number to your Solace Secure account. \n\n In the event of an SOS, " +
                "if your primary number can not be reached, your additional phone numbers will be tried instead.");
        dataNameTxt.setText("Phone Number");
        dataEditText.setHint("+447000000000");
    }
    //endregion UI Methods

    //region Async Methods
    private void pushDataToServer(String newData){
        String phoneNumberType = dataTypeSpinner.getSelectedItem().toString();
        String userId = null;
        String phoneNumberTypeId = null;

        // Get the user id for the current login session
        try(Realm realm = Realm.getInstance(SolaceDB.getConfig())){
            // Only the first stored login session is used.
            RealmLoginSession realmLoginSession = realm.where(RealmLoginSession.class).findFirst();
            if(realmLoginSession != null){
                userId = realmLoginSession.getUserId();
            }

            // Get the passed in phoneNumberType's id
            RealmPhoneNumberType realmPhoneNumberType = realm.where(RealmPhoneNumberType.class).equalTo("typeName", phoneNumberType).findFirst();
            if(realmPhoneNumberType != null){
                phoneNumberTypeId = realmPhoneNumberType.getPhoneNumberTypeId();
            }
        }

        // Returns silently when there is no login session or no matching type.
        if(userId == null || phoneNumberTypeId == null) return;

        taskManager.setCallback(this);
        // Builds the query from the two ids, e.g. userId=42&phoneNumberTypeId=3.
        taskManager.execute(new AddPhoneNumAsyncTask(getContext(),
                String.format("userId=%s&phoneNumberTypeId=%s",
                        userId, phoneNumberTypeId),
                newData)
        );

        // Called after execute so the progress bar shows at once.
        updateUI();
    }

    @Override
    public void onAsyncTaskFinished(AbstractAsyncTask abstractAsyncTask, Exception e) {
        // The task has finished, so the manager is no longer busy and this hides the progress bar.
        updateUI();
        if(e != null){
            result.setVisibility(View.VISIBLE);
            result.setText("Couldn't add phone number.");
            result.setTextColor(getResources().getColor(R.color.red));
        }else{
            if(abstractAsyncTask instanceof AddPhoneNumAsyncTask) {
                AddPhoneNumAsyncTask addPhoneNumAsyncTask = (AddPhoneNumAsyncTask) abstractAsyncTask;
                // For any other task type, phoneNumber keeps its previous value and that value is
                // passed to the listener.
                phoneNumber = addPhoneNumAsyncTask.getPhoneNumber();;
            }

            // Notify listener of data update, if one is still attached after recreation
            if (mCallback != null) {
                mCallback.onDataUpdateCompleted(phoneNumber);
            }
        }
    }

    /**
     * Posts one number to userPhoneNumber/insert using the stored auth code and keeps the
     * PhoneNumber parsed from the reply.
     */
    public static class AddPhoneNumAsyncTask extends JsonApiAsyncTask {
        private PhoneNumber phoneNumber;

        public AddPhoneNumAsyncTask(Context context, String query, String data){
            super( new SharedPreferencesManager(context).loadAuthCode(),
                    "userPhoneNumber/insert",
                    query);

            // The body is a bare JSON string literal, so +447000000000 is sent as "+447000000000".
            setHttpBody(new ApiAsyncTask.HttpBody(stringAsBytes("\"" + data + "\""), "application/json"));// data has to be surrounded with quotes for JSON parsing!

            setHttpMethod(ApiAsyncTask.HttpMethod.POST);

        }

        @Override
        protected void readJson(JSONObject responseJsonObject) throws JSONException {
            phoneNumber = new PhoneNumber(responseJsonObject);
        }

        public PhoneNumber getPhoneNumber(){
            return this.phoneNumber;
        }
    }

    //endregion Async Methods
}
