/*
 * Shows a list of important contacts read from a cached JSON file, and lets the user call, email,
 * open a link or open a customer file for the chosen entry. On first open, or when refresh is
 * tapped, FetchImportantContacts finds the importantContacts.json record in Realm and downloads it
 * over HTTP with the stored auth code into the cache file. It then reports back through
 * TaskCallback so the list is read again. Picking a contact builds an action sheet, and the prefix
 * of the tapped button's text decides the action. PDFs go through the system DownloadManager and
 * open through a FileProvider URI once a broadcast or an onStart status check shows success, while
 * PNG images go through CustomerFileImageDownloadTask. The fetch task and the PDF download can
 * outlive the started state, so onStart and onStop attach and detach the callback and the
 * receiver.
 */
package uk.co.obsania.solacelivetracking.bespoke.discovery;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalverex.android.dialog.AlertDialogFragment;
import com.jalverex.android.util.IOUtil;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import uk.co.obsania.solacelivetracking.CustomThemeActivity;
import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.SecurePreferencesManager;
import uk.co.obsania.solacelivetracking.ServerConfig;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.fileProvider.GenericFileProvider;
import uk.co.obsania.solacelivetracking.realm.RealmCustomerFile;
import uk.co.obsania.solacelivetracking.util.ActionSheetDialogFragment;
import app.geofence.BitmapLoader;
import app.geofence.NetworkUtils;
import app.model.CustomerFileRecord;
import app.model.CustomerRecord;
import app.model.User2;
import uk.co.obsania.solacelivetracking.util.PermissionsUtilities;
import uk.co.obsania.solacelivetracking.util.TaskCallback;
import uk.co.obsania.solacelivetracking.util.Utilities;
import uk.co.obsania.solacelivetracking.util.messageStackView.AppMessageStackView;
import uk.co.obsania.solacelivetracking.widget.LineRecyclerViewItemDecoration;

/**
 * Acts as the list adapter's delegate, the action sheet's callback and the fetch task's callback,
 * so all three report back into this activity.
 */
public class ActivityImportantContacts extends CustomThemeActivity implements ImportantContactsDelegate, ActionSheetDialogFragment.ActionSheetCallback, TaskCallback {

    private static final String DIALOG_IDENTIFIER = "dialog";
    /**
     * Request codes let onRequestPermissionsResult tell which action to resume once the user
     * answers the permission prompt.
     */
    private static final int CALL_PHONE_PERMISSION_REQUEST_CODE = 5;
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 6;
    /**
     * Each action sheet button's text starts with one of these prefixes, and
     * didSelectOptionAtIndex matches on them to pick the action. They must stay distinct, and none
     * may be a prefix of another.
     */
    private static final String CALL_UK_PREFIX = "Call UK: ";
    private static final String CALL_SK_PREFIX = "Call SK: ";
    private static final String EMAIL_PREFIX = "Email: ";
    private static final String LINK_PREFIX = "Link: ";
    private static final String FILE_PREFIX = "File: ";

    private ConstraintLayout layout;
    private RecyclerView recyclerView;
    private AppMessageStackView messageStackView;
    private ProgressBar progressBar;

    /**
     * Set when the sheet is built so that didSelectOptionAtIndex can map a tapped index back to
     * its button and to the contact it belongs to.
     */
    private ImportantContact selectedImportantContact;
    private ArrayList<ActionSheetDialogFragment.ActionSheetButton> actionsSheetOptions;
    /**
     * Kept so the same call can be placed again after the call permission is granted.
     */
    private String numberToCall = null;
    /**
     * Cache file for the contacts JSON. Set in onCreate before any fetch starts; the fetch task
     * writes it and showImportantContacts reads it.
     */
    private File src = null;
    /**
     * True from the start of a fetch until onTaskCompleted or onTaskFailed runs, and blocks a
     * second fetch from starting meanwhile.
     */
    private boolean mSyncing = false;
    /**
     * Message row shown while fetching; onTaskFailed reuses it to show the failure text before
     * removing it.
     */
    private TextView syncingICTextView;
    /**
     * Non-null while a fetch runs or while its finished result is still undelivered; onStart uses
     * it to replay the result or reattach.
     */
    private FetchImportantContacts task = null;
    /**
     * Holds the file whose PDF download is waiting on the storage permission prompt, so the grant
     * handler can resume it.
     */
    private RealmCustomerFile pendingCustomerFileDownload = null;
    /**
     * Destination and DownloadManager id of the one tracked PDF download. The file is non-null
     * only while a download is tracked, and the id stays -1 until the first enqueue.
     */
    private File customerFilePdfDownload = null;
    private long customerFilePdfDownloadId = -1;

    // Opens the pending PDF once the download manager reports a finished download
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the tracked download is handled. The field is cleared once it has ended, which
            // also lets downloadCustomerFilePdf accept a new request.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (customerFilePdfDownload != null && id == customerFilePdfDownloadId) {
                checkCustomerFilePdfDownload();
            }
        }
    };

    //region - Android
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_recycler_view_info_progress_bar);

        // Views are looked up first because the rest of onCreate and any fetch it starts use
        // progressBar and messageStackView.
        connectIds();

        initToolbar();
        if (actionBar != null) {
            actionBar.setTitle("Important Contacts");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        applyThemeColors();

        // Resolved before the branch below because both the reader and any later fetch use src.
        src = DiscoveryManager.getDiscoveryImportantContactsFile(this);

        // With no cached copy the list is fetched from the server first; otherwise the cached JSON
        // is shown without using the network.
        if (!src.exists()) {
            downloadImportantContactsFile();
        } else {
            showImportantContacts(src);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered only between onStart and onStop. A download that ended
        // while the activity was stopped is picked up here by querying its status.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        checkCustomerFilePdfDownload();

        if (task != null) {
            // A result that arrived while the activity was stopped was dropped, so it is
            // reported now.
            if (task.getStatus() == AsyncTask.Status.FINISHED) {
                // result is written in onPostExecute, which AsyncTask runs before the status
                // becomes FINISHED, so it holds the returned code here.
                if (task.result == FetchImportantContacts.TASK_SUCCESSFUL) {
                    onTaskCompleted();
                } else {
                    onTaskFailed();
                }
            } else {
                // Still running, so it gets the callback back and will report itself when done.
                task.setCallback(this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (task != null) {
            // Detached so a result arriving while stopped only gets stored in onPostExecute and
            // does not touch this activity's views.
            task.setCallback(null);
        }

        unregisterReceiver(receiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the refresh button that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }
    //endregion

    //region - ActivityImportantContacts
    private void showImportantContacts(File src) {
        // Checked on the calling thread, so a missing or unreadable file is reported at once
        // without starting a thread.
        if (src.exists() && src.canRead()) {
            progressBar.setVisibility(View.VISIBLE);
            // JSON is parsed off the main thread, and views are touched only inside the
            // runOnMainThread blocks.
            runOnBackgroundThread(() -> {
                try {
                    final List<ImportantContact> importantContacts = ImportantContactJSONManager.readJSON(src);
                    // Filtering works on a copy so the parsed list is not changed while the loop
                    // walks it. An entry is kept only if it has a name and hasContact() returns
                    // true.
                    ArrayList<ImportantContact> list = new ArrayList<>(importantContacts);

                    for (ImportantContact importantContact : importantContacts) {
                        if (!(importantContact.getContactName() != null && importantContact.hasContact())) {
                            list.remove(importantContact);
                        }
                    }

                    runOnMainThread(() -> {
                        ImportantContactsAdapter adapter = new ImportantContactsAdapter(list, ActivityImportantContacts.this);
                        recyclerView.setLayoutManager(new LinearLayoutManager(ActivityImportantContacts.this));
                        // A refresh calls this method again, and this check stops a new divider
                        // from being added on each reload.
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(new LineRecyclerViewItemDecoration(ActivityImportantContacts.this));
                        }
                        recyclerView.setAdapter(adapter);
                        recyclerView.setBackgroundColor(Color.parseColor("#eeeeee"));

                        progressBar.setVisibility(View.INVISIBLE);
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                    runOnMainThread(() -> {
                        Toast.makeText(ActivityImportantContacts.this, "Failed to read Important Contacts file", Toast.LENGTH_SHORT).show();
                        messageStackView.showMessage("Failed to read important contacts");
                        progressBar.setVisibility(View.INVISIBLE);
                    });
                }
            });
        } else {
            Toast.makeText(this, "Can not read Important Contacts file", Toast.LENGTH_SHORT).show();
            messageStackView.showMessage("Can not read important contacts");
            // The progress bar may still be visible from a fetch that ended with an unreadable
            // file, so it is hidden here.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void connectIds() {
        layout = findViewById(R.id.constraintLayout);
        recyclerView = findViewById(R.id.recyclerView);
        messageStackView = findViewById(R.id.messageStackView);
        progressBar = findViewById(R.id.progressBar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refreshToolbarButton:
                // Refresh downloads again even when a cache exists; a tap while a fetch is running
                // only shows a toast.
                downloadImportantContactsFile();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void downloadImportantContactsFile() {
        if (!mSyncing) {
            // The flag is set before the connectivity check because onTaskFailed clears it on the
            // offline path too.
            mSyncing = true;
            // The returned row is kept so the completion handlers can update or remove it.
            syncingICTextView = messageStackView.showMessage("Fetching important contacts...");
            progressBar.setVisibility(View.VISIBLE);

            // Offline, it fails at once through onTaskFailed, so the flag, message and progress
            // bar are reset just as for a failed download.
            if (!NetworkUtils.isConnected(this)) {
                onTaskFailed();
                return;
            }

            SecurePreferencesManager prefs = new SecurePreferencesManager(this);
            // The auth code is read on the main thread and handed to the task, which writes
            // straight into src.
            task = new FetchImportantContacts(prefs.getAuthCode(), src, this);
            task.execute();

        } else {
            Toast.makeText(this, "You are already syncing important contacts", Toast.LENGTH_SHORT).show();
        }
    }

    private void runOnBackgroundThread(Runnable runnable) {
        // A new thread is started for each call, with no pool and nothing holding on to it.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void runOnMainThread(Runnable runnable) {
        // Posting to the main looper queues the runnable behind pending main-thread work, even
        // when called from the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    @Override
    public void onTaskCompleted() {
        // Clearing task tells onStart there is nothing to replay. The row is removed at once and
        // the list reloads from the newly written file, which also hides the progress bar.
        task = null;
        mSyncing = false;
        messageStackView.removeMessage(syncingICTextView, 0);
        showImportantContacts(src);
    }

    @Override
    public void onTaskFailed() {
        task = null;
        mSyncing = false;

        Toast.makeText(this, "Failed to download important contacts", Toast.LENGTH_SHORT).show();
        // On failure the fetching row is reused for the error text and removed after the 3000
        // delay passed to removeMessage, not at once as on success.
        syncingICTextView.setText("Failed to download important contacts");
        messageStackView.removeMessage(syncingICTextView, 3000);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Downloads the contacts JSON in the background. It is static, so it holds no implicit
     * reference to the activity and reaches it only through the replaceable callback.
     */
    private static final class FetchImportantContacts extends AsyncTask<Void, Integer, Integer> {

        /**
         * Codes returned by doInBackground and stored in result; onPostExecute throws on any other
         * value.
         */
        private static final int TASK_SUCCESSFUL = 0;
        private static final int TASK_FAILURE = 1;

        private TaskCallback callback;
        /**
         * Written in onPostExecute; onStart reads it only once the task has finished.
         */
        private int result = TASK_FAILURE;
        private String authorization;
        private File dst;

        public TaskCallback getCallback() {
            return callback;
        }

        public void setCallback(TaskCallback callback) {
            this.callback = callback;
        }

        public FetchImportantContacts(String authorization, File dst, TaskCallback callback) {
            this.authorization = authorization;
            this.dst = dst;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // try-with-resources closes the Realm instance on every path, the early returns
            // included.
            try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                // Only the first stored user is used, and its customer id selects the customer
                // record.
                User2 user = realm.where(User2.class).findFirst();
                if (user == null) {
                    Log.e(ActivityImportantContacts.class.getSimpleName(), "No loginSession found for user");
                    return TASK_FAILURE;
                }

                // The customer record must exist before the file lookup goes ahead; without it the
                // task fails.
                CustomerRecord customer = realm.where(CustomerRecord.class).equalTo("customerId", user.getCustomerId()).findFirst();
                if (customer == null) {
                    Log.e(ActivityImportantContacts.class.getSimpleName(), "No customer found for user");
                    return TASK_FAILURE;
                }

                try {

                    CustomerFileRecord file = null;
                    // Every stored customer file is scanned, and the first whose name equals
                    // importantContacts.json exactly is used. A null name throws and is caught
                    // below, failing the task.
                    List<CustomerFileRecord> files = realm.where(CustomerFileRecord.class).findAll();
                    for (CustomerFileRecord customerFile : files) {
                        if (customerFile.getCustomerFileName().equals("importantContacts.json")) {
                            file = customerFile;
                            break;
                        }
                    }

                    if (file != null) {
                        Log.d(ActivityImportantContacts.class.getSimpleName(), "Found file " + file);
                        // The file id is appended straight to ServerConfig.customerFileUrl, so
                        // that base must end where an id can follow.
                        downloadAndSaveToFile(new URL(ServerConfig.customerFileUrl + file.getCustomerFileId()), authorization, dst);
                        // Success is returned only when downloadAndSaveToFile returns without
                        // throwing.
                        return TASK_SUCCESSFUL;
                    } else {
                        Log.e(ActivityImportantContacts.class.getSimpleName(), "Failed to find file importantContacts.json");
                    }

                } catch (Exception e) {
                    // Bad URLs, HTTP errors and write errors all end up here and fall through to
                    // TASK_FAILURE.
                    Log.e("ActivityContacts", e.toString());
                    e.printStackTrace();
                }

            } catch (RealmException | RealmFileException e) {
                // A Realm open failure also falls through to the final TASK_FAILURE.
                e.printStackTrace();
            }

            return TASK_FAILURE;
        }

        @Override
        protected void onPostExecute(Integer returnCode) {
            super.onPostExecute(returnCode);
            result = returnCode;
            // A null callback means the activity stopped and detached it, so the result is kept
            // for onStart. Clearing the callback afterwards means it is notified at most once.
            if (this.callback != null) {
                if (returnCode == TASK_SUCCESSFUL) {
                    callback.onTaskCompleted();
                } else if (returnCode == TASK_FAILURE) {
                    callback.onTaskFailed();
                } else {
                    throw new IllegalStateException("Return code not found for " + this.getClass().getSimpleName());
                }
                this.callback = null;
            }
        }

        /**
         * Copies the response body into target, replacing what was there. A status other than 200
         * throws an IOException whose message is the error body.
         */
        private void downloadAndSaveToFile(URL url, String authorization, File target) throws IOException {
            HttpURLConnection connection = null;

            BufferedWriter writer = null;
            InputStream in = null;
            Scanner s = null;

            try {
                connection = (HttpURLConnection) url.openConnection();

                if (authorization != null) {
                    // The header is sent only when an auth code exists; a null code gives a
                    // request without it.
                    connection.addRequestProperty("Authorization", authorization);
                }

                connection.setDoInput(true);
                // Only the connect phase is limited, to 30000 ms; reading uses the connection's
                // default.
                connection.setConnectTimeout(30000);
                connection.setRequestMethod("GET");

                connection.connect();

                // Anything but 200, other 2xx codes included, is treated as a failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    in = connection.getErrorStream();

                    // With the \A delimiter the Scanner returns the whole error stream as one
                    // token; an empty stream gives an empty message.
                    s = new Scanner(in, "UTF-8").useDelimiter("\\A");
                    String body = s.hasNext() ? s.next() : "";
                    throw new IOException(body);
                }

                in = connection.getInputStream();

                // FileOutputStream truncates target as soon as it opens, before any byte of the
                // body is read.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(target), "UTF-8"));

                // The body is decoded as UTF-8 and written back as UTF-8 one char at a time; the
                // BufferedWriter batches these into larger writes.
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                int b;
                while ((b = reader.read()) != -1) {
                    writer.write(b);
                }
            } finally {
                // Each resource is closed separately and null ones are skipped, so a failure
                // closing one still lets the rest close and the connection disconnect.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (s != null) {
                    s.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
    //endregion

    //region - ImportantContactsDelegate
    @Override
    public void didSelectImportantContact(ImportantContact importantContact) {

        // Any earlier sheet under the same tag is removed in the same transaction that shows the
        // new one, so two sheets are not stacked.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG_IDENTIFIER);
        if (prev != null) {
            ft.remove(prev);
        }

        ActionSheetDialogFragment fragment = new ActionSheetDialogFragment();
        Bundle bundle = new Bundle();

        bundle.putString("com.shutt.actionSheetDialogFragment.title", importantContact.getContactName());
        bundle.putString("com.shutt.actionSheetDialogFragment.description", "Please select one of the following");

        // Stored for didSelectOptionAtIndex, which receives only an index.
        selectedImportantContact = importantContact;
        // Buttons are added in a fixed order and only for non-null fields, so an index means
        // different things for different contacts. For example, a contact with only an email and a
        // link gets index 0 for email and 1 for link.
        actionsSheetOptions = new ArrayList<>();

        if (importantContact.getUkNumber() != null) {
            actionsSheetOptions.add(new ActionSheetDialogFragment.ActionSheetButton(CALL_UK_PREFIX + importantContact.getUkNumber(), Color.BLUE));
        }

        if (importantContact.getSouthKoreaNumber() != null) {
            actionsSheetOptions.add(new ActionSheetDialogFragment.ActionSheetButton(CALL_SK_PREFIX + importantContact.getSouthKoreaNumber(), Color.BLUE));
        }

        if (importantContact.getEmail() != null) {
            actionsSheetOptions.add(new ActionSheetDialogFragment.ActionSheetButton(EMAIL_PREFIX + importantContact.getEmail(), Color.BLUE));
        }

        if (importantContact.getLink() != null) {
            actionsSheetOptions.add(new ActionSheetDialogFragment.ActionSheetButton(LINK_PREFIX + importantContact.getLink(), Color.BLUE));
        }

        if (importantContact.getCustomerFile() != null) {
            actionsSheetOptions.add(new ActionSheetDialogFragment.ActionSheetButton(FILE_PREFIX + importantContact.getCustomerFile().getCustomerFileName(), Color.BLUE));
        }

        // The sheet is built from the list kept in actionsSheetOptions, so the indexes it reports
        // line up with that field.
        bundle.putParcelableArrayList("com.shutt.actionSheetDialogFragment.options", actionsSheetOptions);
        bundle.putBoolean("com.shutt.actionSheetDialogFragment.showsCancel", true);

        fragment.setArguments(bundle);
        fragment.setActionSheetCallback(this);
        fragment.show(ft, DIALOG_IDENTIFIER);
    }

    @Override
    public void didSelectOptionAtIndex(int index) {
        if (selectedImportantContact != null && actionsSheetOptions != null) {
            ActionSheetDialogFragment.ActionSheetButton button = actionsSheetOptions.get(index);
            String text = button.getText();

            // The action comes from the text's prefix, not its position, and the value is read
            // again from the contact instead of being parsed out of the text.
            if (text.startsWith(CALL_UK_PREFIX)) {
                callNumber(selectedImportantContact.getUkNumber());
            } else if (text.startsWith(CALL_SK_PREFIX)) {
                callNumber(selectedImportantContact.getSouthKoreaNumber());
            } else if (text.startsWith(EMAIL_PREFIX)) {
                openEmail(selectedImportantContact.getEmail());
            } else if (text.startsWith(LINK_PREFIX)) {
                openLink(selectedImportantContact.getLink());
            } else if (text.startsWith(FILE_PREFIX)) {
                fetchCustomerFile(selectedImportantContact.getCustomerFile());
            }

        } else {
            // Reaching here with no selected contact or option list is treated as an illegal
            // state.
            throw new IllegalStateException("Selected ImportantContact was null");
        }
    }

    private void callNumber(String phoneNo) {
        // Saved first so that if Utilities.callPhoneNumber has to ask for permission, the grant
        // handler can place the same call.
        numberToCall = phoneNo;
        Utilities.callPhoneNumber(this, phoneNo, "Please give " + getString(R.string.app_name) + " permission to make calls in order to call " + phoneNo, layout, CALL_PHONE_PERMISSION_REQUEST_CODE);
    }

    private void openEmail(String emailAddress) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The rfc822 type limits the chooser to mail apps; subject and body are sent empty.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            startActivity(Intent.createChooser(intent, "Choose mail client..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(ActivityImportantContacts.this, "You have no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void openLink(String link) {
        try {
            // Uri.parse does not validate the link; one that no app can open ends in the catch
            // below.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "No browser app!", Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchCustomerFile(RealmCustomerFile customerFile) {
        // Only PDFs are accepted here; any other MIME type, or none, gets the toast at the end.
        if (customerFile.getMimeType() != null && customerFile.getMimeType().equals("application/pdf")) {
            // This is the app's external downloads folder, the same one downloadCustomerFilePdf
            // saves into, so it serves as the cache.
            File documentsDirectory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (documentsDirectory != null && documentsDirectory.exists()) {
                if (documentsDirectory.canRead()) {
                    // A file with exactly the customer file's name is opened straight away without
                    // asking. For example, an earlier finished download of report.pdf is reopened
                    // from disk.
                    for (File file : documentsDirectory.listFiles()) {
                        if (file.getName().equals(customerFile.getCustomerFileName())) {
                            showCustomerFilePdf(file);
                            return;
                        }
                    }
                }

                // With no cached copy, the user must confirm before anything is downloaded.
                AlertDialogFragment.newInstance(
                        new AlertDialogFragment.AlertDialogConfig(). setTitle("Download file")
                                .setDescription("Please confirm you would like to download: " + customerFile.getCustomerFileName())
                                .setNegativeText("Cancel")
                                .setPositiveText("Download")
                                .setOnPositiveClickListener(dialog -> {
                                    // The MIME type is checked again inside the listener to route
                                    // to the PDF or the image download.
                                    if (customerFile.getMimeType().equals("application/pdf")) {
                                        downloadCustomerFilePdf(customerFile);
                                    } else if (customerFile.getMimeType().equals("image/png")) {
                                        downloadCustomerFileImage(customerFile);
                                    }
                                })
                ).showIn(this);
            } else {
                Toast.makeText(this, "Can not write to external storage", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Can't show this file type", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when the external storage state is MEDIA_MOUNTED; read-only or removed
     * media give false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private void downloadCustomerFilePdf(RealmCustomerFile customerFile) {
        // Only one download is tracked at a time: customerFilePdfDownload stays set until
        // checkCustomerFilePdfDownload sees the download end.
        if (customerFilePdfDownload != null) {
            Toast.makeText(this, "Please wait for download to finish", Toast.LENGTH_SHORT).show();
            return;
        }
        else if (!isExternalStorageWritable()) {
            Toast.makeText(this, "External stroage is not writable", Toast.LENGTH_SHORT).show();
            return;
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!PermissionsUtilities.requestRunTimePermissionIfNotGranted(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.app_name) + " needs to write the media to your external storage",
                    layout,
                    WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE)) {
                // Permission is not yet granted, so the prompt is shown and the file is parked;
                // onRequestPermissionsResult calls this method again with it.
                pendingCustomerFileDownload = customerFile;
                return;
            }
            // Granted, so any parked file is cleared before the download starts.
            pendingCustomerFileDownload = null;
        }

        File documentsDirectory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Set before enqueue; it names the destination and marks the download as tracked for the
        // receiver and onStart.
        customerFilePdfDownload = new File(documentsDirectory, customerFile.getCustomerFileName());

        // Uses the same URL pattern and Authorization header as the contacts fetch.
        String url = ServerConfig.customerFileUrl + customerFile.getCustomerFileId();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(customerFile.getCustomerFileName());
        request.setDescription("Downloading " + customerFile.getCustomerFileName());
        request.setMimeType("application/pdf");
        request.allowScanningByMediaScanner();
        // The system notification stays after completion so the user can see the file has
        // finished.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(customerFilePdfDownload));

        SecurePreferencesManager prefs = new SecurePreferencesManager(this);
        request.addRequestHeader("Authorization", prefs.getAuthCode());

        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // The receiver and getDownloadStatus use the returned id to find this download.
        customerFilePdfDownloadId = manager.enqueue(request);
    }

    private void checkCustomerFilePdfDownload() {
        // No download is tracked, as on a normal onStart.
        if (customerFilePdfDownload == null) {
            return;
        }
        int status = getDownloadStatus(customerFilePdfDownloadId);
        // Still in progress, so tracking is kept for the next broadcast or onStart.
        if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED) {
            return;
        }
        // Only success opens the viewer. A failure or an unknown id (-1 from getDownloadStatus)
        // just stops tracking, with no message.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            showCustomerFilePdf(customerFilePdfDownload);
        }
        customerFilePdfDownload = null;
    }

    private int getDownloadStatus(long id) {
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // The cursor is closed by try-with-resources. A removed or unknown download has no row and
        // gives -1, which matches no DownloadManager status.
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        }
        return -1;
    }

    private void showCustomerFilePdf(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A FileProvider content URI is used rather than a file URI, and the read grant below lets
        // the chosen viewer open it.
        Uri uri = FileProvider.getUriForFile(this, GenericFileProvider.getAuthority(this), file);
        intent.setDataAndType(uri, "application/pdf");
        // setFlags replaces every flag, so the read grant must be added after it; in the other
        // order the grant would be lost.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser wraps the intent so the user picks a viewer each time.
        intent = Intent.createChooser(intent, "Open File");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "No application to view pdfs", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes not listed here are ignored.
        switch (requestCode) {
            case CALL_PHONE_PERMISSION_REQUEST_CODE:

                if (PermissionsUtilities.isRequestedPermissionNowGranted(grantResults)) {
                    // Places the call again with the number saved by callNumber, now that
                    // permission is granted.
                    callNumber(numberToCall);

                } else {
                    Toast.makeText(this, "Cannot make call without your permission", Toast.LENGTH_SHORT).show();
                }
                break;

            case WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
                if (PermissionsUtilities.isRequestedPermissionNowGranted(grantResults)) {
                    // Resumes the parked download; on this second pass the permission check passes
                    // and pendingCustomerFileDownload is cleared.
                    downloadCustomerFilePdf(pendingCustomerFileDownload);
                }
                else {
                    Toast.makeText(this, "Cannot make download file without your permission", Toast.LENGTH_SHORT).show();
                    // Cleared so a later grant cannot resume a download the user refused.
                    pendingCustomerFileDownload = null;
                }
                break;
        }
    }
    //endregion

    //region - Customer file image download
    private void downloadCustomerFileImage(RealmCustomerFile customerFile) {
        SecurePreferencesManager prefs = new SecurePreferencesManager(this);
        // The task's constructor throws IllegalArgumentException for a null file id, before any
        // background work starts.
        new CustomerFileImageDownloadTask(this, prefs.getAuthCode(), customerFile).execute();
    }

    /**
     * Runs on the main thread from onPostExecute; a null bitmap means the download or the decode
     * failed.
     */
    private void onImageDownloadFinished(RealmCustomerFile customerFile, Bitmap result) {
        if (result != null) {
            File documentsDirectory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

            // The bitmap is saved only if the downloads folder exists or can be created; showing
            // it does not wait for the save.
            if (IOUtil.mkdirIfNotExists(documentsDirectory)) {
                File file = new File(documentsDirectory, customerFile.getCustomerFileName());
                // PNG encoding and the file write run on their own thread. Because PNG is
                // lossless, the quality value of 100 is ignored.
                new Thread(() -> {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        result.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            // Called at once with the bitmap in memory, not with the saved file.
            showCustomerFileImage(result);

        } else {
            Toast.makeText(this, "Failed to download image", Toast.LENGTH_SHORT).show();
        }
    }

    private void showCustomerFileImage(File result) {
        // Decodes a saved file; a missing or undecodable file decodes to null and gets the failure
        // toast.
        showCustomerFileImage(BitmapFactory.decodeFile(result.getAbsolutePath()));
    }

    private void showCustomerFileImage(Bitmap bitmap) {
        // A null bitmap is reported with a toast.
        if (bitmap == null) {
            Toast.makeText(this, "Failed to show image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the image off the main thread. The activity is held weakly so a running download
     * does not keep a closed activity alive, and the result is dropped if the activity is gone or
     * finishing.
     */
    private static class CustomerFileImageDownloadTask extends AsyncTask<Void, String, Bitmap> {
        private final WeakReference<ActivityImportantContacts> activity;
        private final String authorization;
        private final RealmCustomerFile customerFile;

        public CustomerFileImageDownloadTask(ActivityImportantContacts activity, String authorization, RealmCustomerFile customerFile) {
            this.activity = new WeakReference<>(activity);
            this.authorization = authorization;
            this.customerFile = customerFile;

            // The check comes after the fields are set, but it still fails the construction, so
            // execute is never reached for a null id.
            if (customerFile.getCustomerFileId() == null) {
                throw new IllegalArgumentException("customerFileId was null");
            }
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // Uses the same base URL and file id pattern as the other downloads. Any exception
                // gives null, which onImageDownloadFinished reports to the user.
                return BitmapLoader.downloadBitmapWithAuth(new URL(ServerConfig.customerFileUrl + customerFile.getCustomerFileId()), authorization);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // get() returns null once the activity has been garbage collected.
            ActivityImportantContacts activity = this.activity.get();

            if (activity != null && !activity.isFinishing()) {
                activity.onImageDownloadFinished(customerFile, result);
            }
        }
    }
    //endregion
}
