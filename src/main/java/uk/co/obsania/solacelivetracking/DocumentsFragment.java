/*
 * Shows a two-column grid of customer documents, taken either from the server or, when a premise
 * id is set, from local Media2 rows whose url equals that id. In remote mode DocumentsTask
 * replaces the stored CustomerFileRecord rows, and onAsyncTaskFinished then reloads the grid from
 * the database. Tapping a card opens an action sheet: View refreshes the token, enqueues a
 * DownloadManager download into the public Downloads folder, and downloadReceiver opens the file
 * once a download completes. Delete, offered to admins, runs DeleteDocumentTask and then removes
 * the matching row and rebuilds the grid. The fileName and mimeType fields hold the document
 * chosen most recently, so download, open and the permission result all act on that one file.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.ActionSheetDialogFragment;
import app.geofence.AppUtils;
import app.geofence.NetworkUtils;
import app.geofence.PermissionHelper;

import app.dialog.MessageDialog;

import app.model.CustomerFileRecord;
import app.model.LoginSessionSettings;
import app.model.Media2;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;
import com.jalverex.android.view.LoadingView;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.TokenManager;
import uk.co.obsania.solacelivetracking.api.task.JsonArrayApiAsyncTask;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.fileProvider.GenericFileProvider;
import uk.co.obsania.solacelivetracking.model.CustomerFile;
import uk.co.obsania.solacelivetracking.model.LoginSession;

/**
 * Both DocumentsTask and DeleteDocumentTask report back through onAsyncTaskFinished, which tells
 * them apart by their class.
 */
public class DocumentsFragment extends Fragment implements TaskCallback {

    /**
     * Replaced on every onAttach, so each instance uses the runner of its most recent attach; the
     * callback is reset before each task starts.
     */
    private TaskManager taskRunner;
    /**
     * Request code for the upload screen, checked again in onActivityResult.
     */
    private static final int REQUEST_UPLOAD = 2;
    /**
     * Set in onAttach and used for toasts and the read-permission request, so it must not be used
     * before the fragment is attached.
     */
    private Activity activity;
    private ConstraintLayout layout;
    private RecyclerView recyclerView;
    /**
     * The same list object is passed to every adapter, so clearing and refilling it changes what
     * the current adapter shows.
     */
    List<CustomerFile> documents = new ArrayList<>();
    /**
     * Null selects remote mode. Any non-null value, even an empty one, skips the server refresh in
     * onCreateView and uses the legacy download URL. loadLocalDocuments, however, treats an empty
     * id like null and lists every stored CustomerFileRecord.
     */
    String premiseId;
    /**
     * Name of the document picked with View. It is used as the download title, as the name of the
     * file in Downloads, and as the target of openFile and deleteFile.
     */
    String fileName;
    /**
     * MIME type of the chosen document, passed with the content URI so the chooser can offer
     * matching viewer apps.
     */
    String mimeType;
    private LoadingView loadingView;

    /**
     * Removes the copy in Downloads that getDownloadFile maps this name to. A SecurityException is
     * printed rather than passed on, so the download goes ahead either way.
     */
    private void deleteFile(String fileName) {
        File file = getDownloadFile(fileName);

        if (file.exists()) {
            try {
                file.delete();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    private void downloadFile(CustomerFile customerFile) {
        // Below Android 11 (API 30), saving to public storage needs WRITE_EXTERNAL_STORAGE. When
        // it is missing, a rationale is shown and nothing is enqueued on this tap.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.showRationaleForPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        getString(R.string.app_name)+" needs permission to save " + customerFile.getCustomerFileName() + " on your device for viewing",
                        layout, 1);
                return;
            }
        }

        // Enqueues only while external storage is mounted for writing; otherwise the user just
        // sees a toast.
        if (isExternalStorageWritable()) {

            String baseUrl;
            // Premise documents come from the legacy endpoint. The file id is appended to the
            // chosen base URL as is, so id 42 gives baseUrl + "42".
            if (premiseId == null) {
                baseUrl = ServerConfig.documentUrl;
            } else {
                baseUrl = ServerConfig.legacyFileDownloadUrl;
            }

            String url = baseUrl + customerFile.getCustomerFileId();

            deleteFile(fileName); // In case a version is saved

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            // Bearer token read from secure preferences. onOptionSelected refreshes the token
            // before this runs, so the header carries the refreshed code.
            request.addRequestHeader("Authorization", "Bearer " + new SecurePreferencesManager(getContext()).getAuthCode());
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The destination is the same path that openFile and deleteFile compute from fileName,
            // which lets the finished download be found again by name alone.
            request.setDestinationUri(Uri.fromFile(getDownloadFile(fileName)));

            // The enqueue call returns at once; completion arrives later as an
            // ACTION_DOWNLOAD_COMPLETE broadcast to downloadReceiver.
            DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } else {
            Toast.makeText(getContext(), "External storage can not be written to", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a document name to a file directly inside the public Downloads folder.
     */
    private File getDownloadFile(String fileName) {
        // Only the last path segment is kept, so "reports/a.pdf" becomes "a.pdf".
        String name = new File(fileName).getName();
        // A bare "." or ".." would name the Downloads folder itself or its parent, so it becomes
        // "_" or "__".
        if (name.equals(".") || name.equals("..")) {
            name = name.replace('.', '_');
        }
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), name);
    }

    /**
     * Picks a drawable for a MIME type, returning 0 when no case matches.
     */
    private int getFileIconResource(String mimeType) {
        int resource = 0;
        // Every "application/" prefix is stripped before matching, so "application/pdf" matches
        // "pdf". Image types keep their full form, such as "image/png".
        switch (mimeType.replaceAll("application/", "")) {
            case "avi":
                resource = R.drawable.filetype_avi;
                break;
            case "bin":
                resource = R.drawable.filetype_exe;
                break;
            case "css":
                resource = R.drawable.filetype_css;
                break;
            case "csv":
                resource = R.drawable.filetype_csv;
                break;
            case "doc":
                resource = R.drawable.filetype_doc;
                break;
            case "xls":
                resource = R.drawable.filetype_xls;
                break;
            case "ppt":
                resource = R.drawable.filetype_ppt;
                break;
            case "zip":
                resource = R.drawable.filetype_zip;
                break;
            case "mp3":
                resource = R.drawable.filetype_mp3;
                break;
            case "json":
                resource = R.drawable.filetype_json;
                break;
            case "mp4":
                resource = R.drawable.filetype_mp4;
                break;
            case "pdf":
                resource = R.drawable.filetype_pdf;
                break;
            case "html":
                resource = R.drawable.filetype_html;
                break;
            case "xml":
                resource = R.drawable.filetype_xml;
                break;
            case "txt":
                resource = R.drawable.filetype_txt;
                break;
            case "image/svg":
                resource = R.drawable.filetype_svg;
                break;
            case "image/png":
                resource = R.drawable.filetype_png;
                break;
            case "image/jpeg":
                resource = R.drawable.filetype_jpg;
                break;
        }
        return resource;
    }

    /**
     * Builds a new two-column layout manager and adapter on each call, so every card is rebound
     * from the current documents list.
     */
    private void updateGrid() {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        DocumentsAdapter adapter = new DocumentsAdapter(getContext(), documents);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs inside the transaction opened in onAsyncTaskFinished. The cast relies on the caller
     * having checked that the task is a DeleteDocumentTask.
     */
    private void removeAndReload(CallbackTask callbackTask, Realm backgroundRealm) {
        // Deletes every row with the deleted file's id before the list is rebuilt, so the grid no
        // longer shows it.
        backgroundRealm.where(CustomerFileRecord.class)
                .equalTo("customerFileId",
                        ((DeleteDocumentTask) callbackTask).getCustomerFile().getCustomerFileId())
                .findAll()
                .deleteAllFromRealm();

        // The grid is rebuilt from all remaining CustomerFileRecord rows; there is no premise
        // filter here.
        RealmResults<CustomerFileRecord> customerFileRealmResults =
                backgroundRealm
                        .where(CustomerFileRecord.class)
                        .findAll();

        if (customerFileRealmResults != null) {
            documents.clear();

            for (CustomerFileRecord customerFileRecord : customerFileRealmResults) {
                documents.add(new CustomerFile(customerFileRecord));
            }

            updateGrid();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context is cast to Activity, so attaching to any other kind of context throws
        // ClassCastException.
        activity = (Activity) context;
        // Each attach replaces this instance's taskRunner.
        taskRunner = new TaskManager(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.fragment_documents, null);

        bindViews(view);

        if (premiseId == null) { // Downloads all remote docs, but if the source is a premise, don't.
            refreshRemoteDocuments();
        } else {
            // In remote mode the grid is filled only when DocumentsTask reports back. If
            // refreshRemoteDocuments returns early because it is offline or a task is already
            // running, this call path loads nothing.
            loadLocalDocuments();
        }

        return view;
    }

    /**
     * Passing null gives remote mode. The id is stored on the field directly rather than in the
     * fragment arguments.
     */
    public static DocumentsFragment newInstance(String premiseId) {
        DocumentsFragment myFragment = new DocumentsFragment();
        myFragment.setPremiseId(premiseId);

        return myFragment;
    }

    /**
     * Opens the file named by fileName in an app the user picks, and shows a toast when it is not
     * in Downloads.
     */
    private void openFile(Context context) {
        Intent fileIntent = new Intent(Intent.ACTION_VIEW);

        if (getDownloadFile(fileName).exists()) {
            // FileProvider turns the file into a content URI, and the read-grant flag lets the
            // chosen viewer read it without storage permission.
            fileIntent.setDataAndType(FileProvider.getUriForFile(context, GenericFileProvider.getAuthority(context), getDownloadFile(fileName)), mimeType);
            fileIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooser = Intent.createChooser(fileIntent, "Open File");

            try {
                startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();

                // The fallback dialog needs an AppCompatActivity to show on; any other context
                // only gets the printed stack trace.
                if (context instanceof AppCompatActivity) {
                    MessageDialog.newInstance(new MessageDialog.MessageDialogBuilder()
                            .setTitle("Failed to open user guide")
                            .setMessage("File has been downloaded but could not be opened. \nDo you have an application to view pdf files?")
                            .setPositiveButton("OK")
                    ).show((AppCompatActivity) context);
                }
            }
        } else {
            Toast.makeText(activity, "File does not exist", Toast.LENGTH_SHORT).show();
        }
    }

    private void bindViews(View view) {
        layout = view.findViewById(R.id.constraintLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        loadingView = view.findViewById(R.id.loadingView);
        // The upload screen is started for a result under REQUEST_UPLOAD, so a successful upload
        // triggers a refresh in onActivityResult.
        view.findViewById(R.id.uploadButton).setOnClickListener(
                v -> startActivityForResult(new Intent(getContext(), ActivityDocumentUpload.class), REQUEST_UPLOAD));
    }

    /**
     * A finished upload returns RESULT_OK with "addSuccess"; the list is then fetched again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPLOAD && resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("addSuccess", false)) {
            refreshRemoteDocuments();
        }
    }

    /**
     * When permission is granted the downloaded file is opened. When it is denied, the downloaded
     * copy is deleted and a toast explains why.
     */
    public void onPermissionResult(Context context, boolean granted) {
        if (granted) {
            openFile(context);
        } else {
            deleteFile(fileName);
            Toast.makeText(activity, "Operation failed because permission is not granted", Toast.LENGTH_SHORT).show();
        }
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so a download that finishes while the
        // fragment is stopped is not opened automatically.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Must pair with the registration in onStart; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(downloadReceiver);
    }

    /**
     * Setting this makes the fragment only read the {@link Media2}
     * of the given premise stored in the local database
     */
    public void setPremiseId(String premiseId) {
        this.premiseId = premiseId;
    }

    /**
     * Opens the file; below Android 11 it first requests read permission when missing, using
     * request code 249.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        // Any ACTION_DOWNLOAD_COMPLETE broadcast triggers this, with no check of the download id,
        // and it always acts on the current fileName.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 249);
                    return;
                }
            }
            openFile(context);
        }
    };

    /**
     * An inner, non-static class, so its holders can reach the fragment's taskRunner, fileName and
     * downloadFile.
     */
    private class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.DocumentViewHolder> {

        Context context;
        /**
         * The same object as the fragment's documents list, not a separate list.
         */
        List<CustomerFile> documents;

        public DocumentsAdapter(Context context, List<CustomerFile> documents) {
            this.context = context;
            this.documents = documents;
        }

        @Override
        public void onBindViewHolder(@NonNull DocumentViewHolder holder, int position) {
            holder.bind(documents.get(position));
        }

        /**
         * Delegates to the superclass, which calls the two-argument onBindViewHolder, so payloads
         * never change how a card is bound.
         */
        @Override
        public void onBindViewHolder(@NonNull DocumentViewHolder holder, int position, @NonNull List<Object> payloads) {
            super.onBindViewHolder(holder, position, payloads);
        }

        @NonNull
        @Override
        public DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflated against the parent without attaching, so the card gets RecyclerView layout
            // params.
            @SuppressLint("InflateParams")
            View view = inflater.inflate(R.layout.item_card, parent, false);

            return new DocumentViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return documents.size();
        }

        /**
         * Each holder also receives the action sheet's choice for the card it is bound to.
         */
        class DocumentViewHolder extends RecyclerView.ViewHolder implements ActionSheetDialogFragment.OptionListener {
            private CustomerFile customerFile;
            private ImageView iconView;
            private TextView titleView;

            DocumentViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.title);
                iconView = itemView.findViewById(R.id.file_type_image);
            }

            /**
             * Holders are reused, so customerFile is replaced on each bind and an option always
             * acts on the file now shown.
             */
            void bind(CustomerFile customerFile) {
                this.customerFile = customerFile;

                titleView.setText(customerFile.getCustomerFileName());
                titleView.setOnClickListener(clickListener);

                // The icon bitmap is decoded from resources on every bind.
                iconView.setImageBitmap(BitmapFactory
                        .decodeResource(getResources(), getFileIconResource(this.customerFile.getMimeType())));
                iconView.setOnClickListener(clickListener);
            }

            final DocumentsAdapter getAdapter() {
                return DocumentsAdapter.this;
            }

            final DocumentsFragment getFragment() {
                return DocumentsFragment.this;
            }

            /**
             * One listener serves both title and icon. Option order matters: index 0 is View, and
             * index 1 is Delete, present only for admins. onOptionSelected relies on those
             * positions.
             */
            private View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionSheetDialogFragment actionSheetDialogFragment = new ActionSheetDialogFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("com.example.actionSheetDialogFragment.title", getString(R.string.app_name) + " intelligence");
                    bundle.putString("com.example.actionSheetDialogFragment.description", "What would you like to do with the document?");

                    ArrayList<ActionSheetDialogFragment.Option> options = new ArrayList<>();
                    options.add(new ActionSheetDialogFragment.Option("View", Color.BLUE));

                    if (AppUtils.isAdminRole())
                        options.add(new ActionSheetDialogFragment.Option("Delete", Color.RED));

                    bundle.putParcelableArrayList("com.example.actionSheetDialogFragment.options", options);

                    bundle.putBoolean("com.example.actionSheetDialogFragment.showsCancel", true);

                    actionSheetDialogFragment.setArguments(bundle);
                    actionSheetDialogFragment.setOptionListener(DocumentViewHolder.this);

                    actionSheetDialogFragment.show(getActivity().getSupportFragmentManager(), "com.solaceglobal.actionSheetFragment");
                }
            };

            @Override
            public void onOptionSelected(int position) {
                if (position == 0) { // view
                    // fileName and mimeType are stored on the fragment before the asynchronous
                    // token refresh, because downloadFile and later openFile read them from there.
                    DocumentsFragment.this.fileName = customerFile.getCustomerFileName();

                    mimeType = customerFile.getMimeType();

                    TokenManager tokenManager = TokenManager.getInstance(getContext());

                    // The callback is queued before runTokenRefresh starts, and it runs once the
                    // refresh ends, with a null exception on success.
                    tokenManager.addToQueue(new TokenManager.TakenManagerCallback() {
                        @Override
                        public void tokenRefreshFinished(Exception e) {
                            if (e == null) {// token refresh worked
                                // A "Pending" status blocks the download; every other status
                                // proceeds to downloadFile.
                                if (!customerFile.getDefenderStatus().equals("Pending")) {
                                    getFragment().downloadFile(customerFile);
                                } else {
                                    Toast.makeText(getContext(), "File is still being scanned by Defender. Please try again later.", Toast.LENGTH_SHORT).show();
                                }
                            } else { // token refresh didn't work.
                                Toast.makeText(getContext(), "Token invalid. Please re-login.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    tokenManager.runTokenRefresh();
                } else if (position == 1) { // delete
                    // The callback is set before the task starts, so its result reaches
                    // onAsyncTaskFinished with the task attached.
                    taskRunner.setCallback(DocumentsFragment.this);
                    taskRunner.startTask(new DeleteDocumentTask(getContext(), customerFile));
                }
            }
        }
    }

    /**
     * A finished refresh reloads from the database even when it failed, so stored rows are still
     * shown. A failed delete changes nothing.
     */
    @Override
    public void onAsyncTaskFinished(CallbackTask callbackTask, Exception exception) {
        if (callbackTask instanceof DocumentsTask) {
            loadingView.setVisibility(View.GONE);
            loadLocalDocuments();
        } else if (callbackTask instanceof DeleteDocumentTask && exception == null) {
            // Opens its own Realm instance, which try-with-resources closes after the transaction.
            try (Realm backgroundRealm = Realm.getInstance(SolaceDB.getConfig())) {
                backgroundRealm.executeTransaction(
                        inRealm -> removeAndReload(callbackTask, inRealm)
                );
            } catch (RealmException | RealmFileException e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshRemoteDocuments() {
        // Only one task runs at a time; a second call while one is active returns without doing
        // anything.
        if (taskRunner.hasTask()) return; // Already running refresh

        // The loading view is shown only once a refresh will actually start; when offline the
        // method returns without it.
        if (NetworkUtils.isConnected(getContext())) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            return; // Can't refresh remote docs
        }

        LoginSession loginSession = null;

        try (Realm mainThreadRealm = Realm.getInstance(SolaceDB.getConfig())) {
            // The user id comes from the first stored LoginSessionSettings row. When there is
            // none, the RuntimeException thrown here is not caught by the Realm catch below.
            LoginSessionSettings loginSessionSettings =
                    mainThreadRealm.where(LoginSessionSettings.class).findFirst();
            if (loginSessionSettings == null)
                throw new RuntimeException("LoginSession is empty.");
            loginSession = new LoginSession(loginSessionSettings);
        } catch (RealmException | RealmFileException e) {
            e.printStackTrace();
        }

        taskRunner.setCallback(this);
        // The task sends that user id as the "userId" query parameter.
        taskRunner.startTask(new DocumentsTask(getContext(), loginSession.getUserId()));
    }

    /**
     * Fills documents either from every CustomerFileRecord or from the Media2 rows for the
     * premise, then rebuilds the grid. The list is filled before the Realm closes at the end of
     * the block.
     */
    public void loadLocalDocuments() {
        // Load from local db
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            if (premiseId == null || premiseId.isEmpty()) {
                RealmResults<CustomerFileRecord> customerFileRealmResults =
                        realm.where(CustomerFileRecord.class).findAll();

                if (customerFileRealmResults != null) {
                    documents.clear();
                    for (CustomerFileRecord customerFileRecord : customerFileRealmResults) {
                        documents.add(new CustomerFile(customerFileRecord));
                    }
                }
            } else {
                // Premise documents are the Media2 rows whose url field equals premiseId.
                RealmResults<Media2> realmList =
                        realm.where(Media2.class)
                                .equalTo("url", premiseId)
                                .findAll();

                if (realmList != null) {
                    documents.clear();

                    for (Media2 media2 : realmList) {
                        documents.add(new CustomerFile(media2));
                    }
                }
            }

            // The grid is rebuilt even when no rows match, in which case it shows an empty grid.
            updateGrid();
        } catch (RealmException | RealmFileException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's document list from "documents/documents" and writes it into the local
     * database through readJson.
     */
    static class DocumentsTask extends JsonArrayApiAsyncTask {

        DocumentsTask(Context context, String userId) {
            super(context, "documents/documents", "userId=" + userId);
        }

        @Override
        protected void readJson(JSONArray jsonArray) {
            try (Realm backgroundRealm = Realm.getInstance(SolaceDB.getConfig())) {
                backgroundRealm.executeTransaction(
                        inRealm -> saveDocuments(jsonArray, inRealm)
                );
            } catch (RealmException | RealmFileException e) {
                e.printStackTrace();
            }
        }

        /**
         * Clears every stored record first, so the table mirrors the latest response. Entries that
         * fail JSON parsing are skipped, and "Quarantined" ones are not stored. For example, three
         * entries with one quarantined leave two rows.
         */
        private static void saveDocuments(JSONArray jsonArray, Realm backgroundRealm) {
            backgroundRealm.where(CustomerFileRecord.class).findAll().deleteAllFromRealm();

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject json = jsonArray.getJSONObject(i);

                    CustomerFileRecord customerFileRecord = new CustomerFileRecord(json);

                    // copyToRealmOrUpdate overwrites a row that has the same primary key, so a
                    // duplicate entry in one response keeps the last copy.
                    if (!customerFileRecord.getDefenderStatus().equals("Quarantined"))
                        backgroundRealm.copyToRealmOrUpdate(customerFileRecord);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends an HTTP DELETE to "documents/delete" with the query "customerFileId=<id>", for example
     * "customerFileId=42" for id 42.
     */
    private static class DeleteDocumentTask extends SolaceApiTask {

        private CustomerFile customerFile;

        public DeleteDocumentTask(Context context, CustomerFile customerFile) {
            super(
                    new SecurePreferencesManager(context).getAuthCode(),
                    "documents/delete",
                    String.format("customerFileId=%s", customerFile.getCustomerFileId()));

            setHttpMethod(HttpTask.HttpMethod.DELETE);

            // Kept so that onAsyncTaskFinished knows which record to remove once the call
            // succeeds.
            this.customerFile = customerFile;
        }

        public CustomerFile getCustomerFile() {
            return customerFile;
        }
    }
}
