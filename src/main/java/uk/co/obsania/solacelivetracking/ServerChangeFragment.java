/*
 * Lets the user switch the app's server domain after a passcode check, and opens screens for
 * device tokens and logs. Submitting sends a hash of the passcode to "appDomain/change". A
 * successful reply opens a bottom sheet of domain names, and the chosen index is written to
 * AppPreferences by onOptionSelected; a failed reply resets the domain to the default and shows
 * the error view. The device-token link runs a DeviceTokenTask on the static taskManager and, on
 * success, pushes a DeviceTokenFragment with the tokens. Both requests report to
 * onAsyncTaskFinished, which tells them apart with instanceof.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.ActionSheetDialogFragment;
import app.geofence.AppUtils;
import app.model.LoginSessionSettings;
import app.prefs.AppPreferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.obsania.solacelivetracking.api.task.JsonArrayApiAsyncTask;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;

public class ServerChangeFragment extends Fragment implements TaskCallback, ActionSheetDialogFragment.OptionListener {

    private Context context;
    private TextView messageView;
    private EditText codeInput, jiraInput;
    private TextView errorView;
    private TextView serverNameView;
    private TextView deviceTokenView;
    /**
     * Shared by every instance. newInstance replaces it, while onAttach only creates one if it is
     * still null.
     */
    private static TaskManager taskManager;
    /**
     * Captured when the passcode is submitted and used later by onOptionSelected. Editing the
     * field after submitting has no effect on the chosen domain.
     */
    private String jiraKey;
    /**
     * Filled from a resource array in onCreateView. The order of the names must match the cases 0
     * to 2 in onOptionSelected, because the sheet passes the button's position.
     */
    private String[] domainNames;
    private ImageView submitButton;
    private TextView logsView;

    /**
     * The sheet is dismissed before the selection is applied.
     */
    private void onDomainItemClicked(BottomSheetDialog sheetDialog, int index, View view)
    {
        sheetDialog.dismiss();
        onOptionSelected(index);
    }

    private static void onCancelClicked(BottomSheetDialog dialog, View view)
    {
        dialog.dismiss();
    }

    /**
     * context is set directly because onAttach has not run yet at this point.
     */
    public static ServerChangeFragment newInstance(Context context) {
        ServerChangeFragment fragment = new ServerChangeFragment();
        fragment.setContext(context);
        taskManager = new TaskManager(context);
        return fragment;
    }

    /**
     * Without a session UUID the click does nothing and shows no message. The callback is set
     * before the task starts so that its result comes back here.
     */
    private void onDeviceTokensClicked(View view)
    {
        UUID sessionUUID = LoginSessionSettings.getSessionUuid();
        if(sessionUUID != null) {
            taskManager.setCallback(this);
            DeviceTokenTask task = new DeviceTokenTask(context, sessionUUID.toString());
            taskManager.startTask(task);
        }
    }

    /**
     * Adds LogsFragment over the container instead of replacing it, and pushes the transaction on
     * the back stack so that Back removes it.
     */
    private void openLogs(View v){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right, R.anim.slide_out_to_right, R.anim.slide_out_to_right);
        FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.container);
        ft.addToBackStack(null);
        ft.add(frameLayout.getId(), LogsFragment.newInstance(context), "uk.co.obsania.solacelivetracking.LogsFragment").commit();
    }

    /**
     * This request runs directly with its own callback instead of through taskManager. Its result
     * lands in the non-DeviceTokenTask branch of onAsyncTaskFinished.
     */
    private void submitCode(View view) {
        String code = codeInput.getText().toString();
        this.jiraKey = jiraInput.getText().toString();
        // The passcode is salted and hashed before it is sent
        SolaceApiTask task = SolaceApiTask.postText(context, "appDomain/change", null, AppUtils.sha256Base64(code + "SALT_PLACEHOLDER"));
        task.setCallback(this);
        task.execute();
    }

    /**
     * Builds one borderless button per domain name, followed by a Cancel button. If the layout is
     * not found, the sheet is shown empty.
     */
    private void showDomainChooser() {
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(context);
        sheetDialog.setContentView(R.layout.bottom_sheet_share);

        LinearLayoutCompat layout = sheetDialog.findViewById(R.id.bottom_sheet_layout);
        if (null != layout) {
            layout.setOrientation(LinearLayoutCompat.VERTICAL);
            int index = 0;
            for (String name : domainNames) {
                Button button = new Button(context);
                button.setText(name);
                button.setBackground(null);
                // A final copy of the index is needed because the lambda can capture only
                // effectively final locals.
                final int buttonIndex = index;
                button.setOnClickListener(v -> onDomainItemClicked(sheetDialog, buttonIndex, v));
                layout.addView(button);
                ++index;
            }
            Button cancelButton = new Button(context);
            cancelButton.setText("Cancel");
            cancelButton.setBackground(null);
            cancelButton.setOnClickListener(v -> onCancelClicked(sheetDialog, v));
            layout.addView(cancelButton);
        }

        sheetDialog.show();
    }

    // Inserts "-<jiraKey>" after the first label of the domain, if a key was entered
    private String buildDomain(String jiraKey, String domain) {
        // The key is inserted before the first dot. For example, jiraKey "AB-1" with
        // "stage.tracker.example" gives separatorIndex 5 and the result
        // "stage-AB-1.tracker.example". An empty key, or a domain with no dot, returns the domain
        // unchanged.
        int separatorIndex = domain.indexOf('.');

        if (!jiraKey.isEmpty() && separatorIndex >= 0) {
            return domain.substring(0, separatorIndex)
                    + "-" + jiraKey
                    + domain.substring(separatorIndex);
        }
        return domain;
    }

    private void bindViews(View view) {
        messageView = view.findViewById(R.id.messageTextView);
        errorView = view.findViewById(R.id.errorTextView);
        codeInput = view.findViewById(R.id.codeEditText);
        jiraInput = view.findViewById(R.id.jiraEditText);
        serverNameView = view.findViewById(R.id.serverNameTextView);
        submitButton = view.findViewById(R.id.submitButton);
        deviceTokenView = view.findViewById(R.id.deviceTokenTextView);
        logsView = view.findViewById(R.id.logsTextView);
    }

    /**
     * Needed because newInstance uses the no-argument constructor and so cannot pass the context
     * in.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any context given through setContext with the one the fragment is attached to.
        this.context = context;
        if (taskManager == null) {
            taskManager = new TaskManager(context);
        }
    }

    @Override
    public void onOptionSelected(int index) {
        // Index 0 stores the default domain as is, while indexes 1 and 2 pass their domain through
        // buildDomain. Each of these cases clears the env id. Any other index writes nothing but
        // still hides the error. For example, index 2 with an empty key stores
        // "dev.tracker.example".
        AppPreferences preferences = new AppPreferences(context);
        String domain;
        switch (index) {
            case 0:
                domain = "tracker.example";
                preferences.setDomainId(domain);
                preferences.setEnvId("");
                break;
            case 1:
                domain = buildDomain(jiraKey, "stage.tracker.example");
                preferences.setDomainId(domain);
                preferences.setEnvId("");
                break;
            case 2:
                domain = buildDomain(jiraKey, "dev.tracker.example");
                preferences.setDomainId(domain);
                preferences.setEnvId("");
                break;
        }
        errorView.setVisibility(View.GONE);
        // The server label is read again from ServerConfig.host after the preferences have been
        // written.
        serverNameView.setText(ServerConfig.host);
    }

    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception exception) {
        if (exception != null) {
            if(task instanceof DeviceTokenTask)
            {
                exception.printStackTrace();
                Toast.makeText(context, "Couldn't fetch device tokens", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // A failed passcode request stores the same default domain and empty env id as
                // option 0, then shows the error view.
                AppPreferences preferences = new AppPreferences(context);
                preferences.setDomainId("tracker.example");
                preferences.setEnvId("");
                exception.printStackTrace();
                errorView.setVisibility(View.VISIBLE);
                serverNameView.setText(ServerConfig.host);
            }
        } else{
            if(task instanceof DeviceTokenTask)
            {
                // Uses the same slide-in, back-stacked transaction as openLogs, handing the
                // fetched token list to the new fragment.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right, R.anim.slide_out_to_right, R.anim.slide_out_to_right);
                FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.container);
                ft.addToBackStack(null);
                ft.add(frameLayout.getId(), DeviceTokenFragment.newInstance(context, ((DeviceTokenTask)task).tokens), "uk.co.obsania.solacelivetracking.DeviceTokenFragment").commit();
            }
            else
            {
                // A successful passcode request only opens the domain chooser; the domain itself
                // is saved later, when an option is picked.
                showDomainChooser();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_change, container, false);

        // The TypedArray is copied into a plain array and recycled so that its resources are
        // released.
        final TypedArray domainNamesArray = getResources().obtainTypedArray(R.array.domain_name_array);
        domainNames = new String[domainNamesArray.length()];
        for (int index = 0; index < domainNamesArray.length(); ++index) {
            domainNames[index] = domainNamesArray.getString(index);
        }
        domainNamesArray.recycle();

        bindViews(view);

        errorView.setVisibility(View.GONE);
        messageView.setText("To change your " + getString(R.string.app_name) + " domain. Please enter the required passcode below.");
        serverNameView.setText(ServerConfig.host);

        submitButton.setOnClickListener(v -> submitCode(v));

        deviceTokenView.setOnClickListener(v -> onDeviceTokensClicked(v));

        logsView.setOnClickListener(v -> openLogs(v));

        return view;
    }

    /**
     * Requests "deviceToken/select" filtered to the Android platform. readJson appends each
     * element of the response array as a string.
     */
    public static class DeviceTokenTask extends JsonArrayApiAsyncTask
    {
        private ArrayList<String> tokens;
        public DeviceTokenTask(Context context, String userId)
        {
            // The value passed as userId is the session UUID string. For example, UUID u produces
            // the query "userId=u&platformName=Android".
            super(context, "deviceToken/select", String.format("userId=%s&platformName=Android", userId));
            // The list is created up front so readJson can append to it. It stays empty when the
            // response array is empty.
            this.tokens = new ArrayList<>();
        }

        @Override
        protected void readJson(JSONArray json) throws JSONException{
            for(int i=0;i<json.length();i++)
            {
                tokens.add(json.getString(i));
            }
        }


    }
}
