/*
 * Collects a title and description for a document file and uploads it. A tap on the upload button
 * checks the title, shows the loading view, queues an UploadTokenCallback with the token manager
 * and then asks it to refresh. That callback runs DocumentUploadTask on uploadTaskManager with
 * this fragment as the task callback. onAsyncTaskFinished then either shows an error or finishes
 * the host activity with an OK result. documentFile and uploadTaskManager are package-visible
 * because the callback reads both.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.MediaUploader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.LoginSessionSettings;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;
import com.jalverex.android.view.LoadingView;

import java.io.File;
import java.util.UUID;

import uk.co.obsania.solacelivetracking.api.TokenManager;

public class DocumentUploadFragment extends Fragment implements TaskCallback {
    public static final String TAG = "uk.co.obsania.solacelivetracking.DocumentUploadFragment";


    /**
     * Bundle key written by newInstance and read back in onCreateView; the two must match or a
     * recreated fragment loses its file.
     */
    private static final String ARG_FILE_PATH = "documentFilePath";

    /**
     * The file is kept in a field, and its path also in the arguments bundle so it survives
     * recreation. UploadTokenCallback reads it when the upload actually starts.
     */
    public static DocumentUploadFragment newInstance(File file) {
        DocumentUploadFragment fragment = new DocumentUploadFragment();
        fragment.setFile(file);
        // A null file gets no arguments bundle, so after recreation documentFile stays null.
        if (file != null) {
            Bundle args = new Bundle();
            args.putString(ARG_FILE_PATH, file.getAbsolutePath());
            fragment.setArguments(args);
        }
        return fragment;
    }

    private EditText titleInput;
    private TextView titleWordCount;
    private EditText descriptionInput;
    private TextView descriptionWordCount;
    private TextView errorMessageView;
    private Button uploadButton;
    private LoadingView loadingView;

    /**
     * Package-visible so UploadTokenCallback can read it when the upload starts; null if
     * newInstance was given null and no path was restored.
     */
    File documentFile;
    /**
     * Created in onCreateView, so it exists only once the view does; UploadTokenCallback sets the
     * callback on it and starts the task.
     */
    TaskManager uploadTaskManager;

    private void setupListeners() {
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the length in characters after every edit, not a word count; for example,
                // a 12-character title shows 12.
                titleWordCount.setText(String.valueOf(s.length()));
            }
        });

        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same character count as the title, applied to the description.
                descriptionWordCount.setText(String.valueOf(s.length()));
            }
        });

        uploadButton.setOnClickListener(v -> this.startUpload(v));
    }

    private void bindViews(View view) {
        titleInput = view.findViewById(R.id.titleEditText);
        titleWordCount = view.findViewById(R.id.titleWordCount);
        descriptionInput = view.findViewById(R.id.descriptionEditText);
        descriptionWordCount = view.findViewById(R.id.descriptionWordCount);
        errorMessageView = view.findViewById(R.id.errorMessageTextView);
        uploadButton = view.findViewById( R.id.uploadButton );
        loadingView = view.findViewById( R.id.loadingView );
    }

    private void startUpload(View thisView) {
        String title = titleInput.getText().toString();
        String description = descriptionInput.getText().toString();

        // Only an empty title is rejected; the text is not trimmed, so a title of spaces passes,
        // and the description may be empty.
        if (title.isEmpty()) {
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText("Cannot send with empty file name");
            return;
        }

        // The loading view is hidden again only when the upload fails; on success the activity
        // finishes instead.
        loadingView.setVisibility(View.VISIBLE);

        UUID sessionUuid = LoginSessionSettings.getSessionUuid();
        String authCode = new SecurePreferencesManager(getContext()).getAuthCode();
        TokenManager manager = TokenManager.getInstance(getContext());
        // The callback is queued before runTokenRefresh so this refresh reports to it; it carries
        // the session id and the auth code read just above.
        manager.addToQueue(new UploadTokenCallback(this, sessionUuid, authCode, title, description));
        manager.runTokenRefresh();
    }

    public void setFile(File file) {
        this.documentFile = file;
    }

    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception exception) {
        // A non-null exception means the upload failed; the loading view is hidden so the button
        // can be used again.
        if (exception != null) {
            loadingView.setVisibility(View.GONE);
            errorMessageView.setVisibility(View.VISIBLE);
            errorMessageView.setText("File couldn't be uploaded.");
        } else {
            errorMessageView.setVisibility(View.GONE);

            Activity activity = getActivity();
            // A detached fragment has no activity to finish, so the result is dropped.
            if (activity == null) {
                return;
            }

            Intent returnIntent = new Intent();
            // The activity returns RESULT_OK with addSuccess set to true to whatever started it,
            // then closes.
            returnIntent.putExtra("addSuccess", true);
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
        }
    }

    /**
     * Runs the upload with values captured when it was built, holding no reference to the
     * fragment.
     */
    static class DocumentUploadTask extends CallbackTask {
        private String userId;
        private String token;
        private String title;
        private String description;
        private File file;

        public DocumentUploadTask(String uuid, String authCode, String title, String description, File file) {
            userId = uuid;
            token = authCode;
            this.title = title;
            this.description = description;
            this.file = file;
        }


        @Override
        protected Exception doInBackground(Void... voids) {
            try {
                // For userId "abc" the URL is baseUrl + "/api/documents/upload?userId=abc"; the
                // auth code is passed to the uploader with a "Bearer " prefix.
                String url = ServerConfig.baseUrl + "/api/documents/upload?" + String.format("userId=%s", userId);
                new MediaUploader().upload(url, "Bearer " + token, title, description, file);
                // A null return means success; any exception is returned rather than thrown,
                // matching the null and non-null branches in onAsyncTaskFinished.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return e;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_upload, container, false);

        // The field lives only as long as this instance; after the system recreates the fragment
        // it is null, and the path is rebuilt from the arguments.
        if (documentFile == null && getArguments() != null) {
            String path = getArguments().getString(ARG_FILE_PATH);
            if (path != null) {
                documentFile = new File(path);
            }
        }

        bindViews(view);
        setupListeners();

        // Must exist before the upload button can fire, because UploadTokenCallback uses it; the
        // listeners are set up earlier in this same call.
        uploadTaskManager = new TaskManager(getContext());

        return view;
    }
}
