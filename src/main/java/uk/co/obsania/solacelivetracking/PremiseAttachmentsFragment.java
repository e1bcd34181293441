/*
 * Lists the files and links stored locally for one premise in two two-column grids and lets the
 * user act on them. When the view is made, both lists are filled from Realm: Media2 rows whose url
 * field equals the premise id, and PremiseLink2 rows with that premiseId. Tapping a file offers
 * View, which refreshes the token and then queues a DownloadManager request into the public
 * Downloads folder, and, for admins, Delete, which sends a DeleteDocumentTask through the
 * TaskManager; tapping a link opens it. The chosen file name and MIME type sit in fields shared
 * with a broadcast receiver that opens that file whenever a download completes while the fragment
 * is started, and a successful delete removes the local media row and redraws the file grid.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.ActionSheetDialogFragment;
import app.geofence.AppUtils;
import app.geofence.PermissionHelper;

import app.dialog.MessageDialog;

import app.model.Media2;
import app.model.PremiseLink2;

import android.Manifest;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import uk.co.obsania.solacelivetracking.api.TokenManager;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.fileProvider.GenericFileProvider;
import uk.co.obsania.solacelivetracking.model.CustomerFile;
import uk.co.obsania.solacelivetracking.model.PremiseLink;

public class PremiseAttachmentsFragment extends Fragment implements TaskCallback {

    /**
     * Replaced on every onAttach, so each instance uses the runner of its most recent attach.
     */
    private TaskManager taskRunner;

    /**
     * Cleared and refilled in place by loadFiles and deleteAndReload; refreshLists hands this same
     * list object to a new DocumentAdapter.
     */
    List<CustomerFile> customerFiles = new ArrayList<>();
    /**
     * Cleared and refilled in place by loadLinks and shown through LinkAdapter.
     */
    List<PremiseLink> premiseLinks = new ArrayList<>();
    private ConstraintLayout rootLayout;
    private RecyclerView documentList, linkList;
    private TextView fileTitleView, linkTitleView;
    private LoadingView loadingView;
    /**
     * Set in onAttach; the download receiver uses it to request read permission.
     */
    private Activity activity;

    /**
     * selectedFileName and selectedMimeType are written when View is chosen and read later by
     * downloadFile and openFile, so the most recent choice wins. Whether premiseId is null decides
     * which download base URL is used.
     */
    String premiseId, selectedFileName, selectedMimeType;

    // =============================================================================================
    // ==================================== XXX File XXX ===========================================
    // =============================================================================================

    private void deleteFile(String fileName){

        // A name that resolves outside Downloads makes getDownloadFile throw SecurityException,
        // which is caught and printed, so nothing is deleted in that case.
        try {
            File file = getDownloadFile(fileName);

            if(file.exists()) {
                file.delete();
            }
        }

        catch(SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has three outcomes. Below Android 11 (API R) without write permission it only asks for
     * permission and downloads nothing, so the user must choose View again. With storage mounted
     * it queues a download. Otherwise it shows a toast. The destination name comes from
     * selectedFileName, not from the file argument; only the id and the base URL come from the
     * argument.
     */
    private void downloadFile(CustomerFile file){

        // The write permission check applies only below API R. The explanation is shown in
        // rootLayout with request code 1.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            PermissionHelper.requestPermissionIfNeeded(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.app_name) + " needs permission to save " + file.getCustomerFileName() + " on your device for viewing", rootLayout, 1);

        else if (isExternalStorageMounted()) {

            // A null premiseId selects the documentUrl base and any other value selects
            // legacyFileDownloadUrl; the file id is appended directly, so the base must end where
            // the id begins.
            String url = (premiseId == null ? ServerConfig.documentUrl : ServerConfig.legacyFileDownloadUrl) + file.getCustomerFileId();

            File destination;

            try {
                // The destination is checked before anything is deleted, so a rejected name stops
                // here with a toast and leaves existing files alone.
                destination = getDownloadFile(selectedFileName);
            }

            catch (SecurityException e) {
                Toast.makeText(getContext(), "File can not be saved", Toast.LENGTH_SHORT).show();
                return;
            }

            // Clears any earlier copy at the destination path before the new download is queued.
            deleteFile(selectedFileName);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            request.setTitle(selectedFileName);

            // Sends the stored auth code as a bearer token; this runs after the token refresh that
            // onOptionSelected waits for.
            request.addRequestHeader("Authorization", "Bearer " + new SecurePreferencesManager(getContext()).getAuthCode());

            request.allowScanningByMediaScanner();

            // Keeps the system notification visible after the download completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            request.setDestinationUri(Uri.fromFile(destination));

            DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

            // The id returned by enqueue is not stored; completion is picked up by
            // downloadReceiver.
            manager.enqueue(request);
        }

        else Toast.makeText(getContext(), "External storage can not be written to", Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves a name under the public Downloads folder and returns it only if its canonical path
     * lies inside that folder. For example, report.pdf gives Downloads/report.pdf, while
     * ../report.pdf resolves beside Downloads and throws SecurityException. An IOException during
     * canonicalisation also ends in SecurityException, and deleteFile, downloadFile and openFile
     * each catch it.
     */
    private File getDownloadFile(String fileName) {

        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(directory, fileName);

        try {
            String directoryPath = directory.getCanonicalPath();
            // The appended separator keeps the check to true children: a sibling folder whose name
            // starts with the Downloads folder's name would pass a bare prefix test but fails this
            // one.
            if (file.getCanonicalPath().startsWith(directoryPath + File.separator)) return file;
        }

        catch (IOException e) {
            e.printStackTrace();
        }

        throw new SecurityException("Invalid file name: " + fileName);
    }

    /**
     * Removes every "application/" and then matches what is left: application/pdf becomes pdf and
     * gets the pdf icon. Image types keep their prefix, so image/png matches its own case. Any
     * other value, such as text/plain, returns 0.
     */
    private int getFileIconRes(String mimeType) {

        switch (mimeType.replaceAll("application/", "")) {

            case "pdf":
                return R.drawable.filetype_pdf;

            case "bin":
                return R.drawable.filetype_exe;

            case "doc":
                return R.drawable.filetype_doc;

            case "ppt":
                return R.drawable.filetype_ppt;

            case "xls":
                return R.drawable.filetype_xls;

            case "txt":
                return R.drawable.filetype_txt;

            case "xml":
                return R.drawable.filetype_xml;

            case "mp3":
                return R.drawable.filetype_mp3;

            case "mp4":
                return R.drawable.filetype_mp4;

            case "zip":
                return R.drawable.filetype_zip;

            case "csv":
                return R.drawable.filetype_csv;

            case "avi":
                return R.drawable.filetype_avi;

            case "image/svg":
                return R.drawable.filetype_svg;

            case "image/png":
                return R.drawable.filetype_png;

            case "image/jpeg":
                return R.drawable.filetype_jpg;

            case "html":
                return R.drawable.filetype_html;

            case "css":
                return R.drawable.filetype_css;

            case "json":
                return R.drawable.filetype_json;
        }

        return 0;
    }

    /**
     * For each non-empty list, shows its title and attaches a new two-column GridLayoutManager and
     * a new adapter; for an empty list only its title is hidden.
     */
    private void refreshLists(){

        if (customerFiles.size() > 0) {
            fileTitleView.setVisibility(View.VISIBLE);
            documentList.setLayoutManager(new GridLayoutManager(getContext(), 2));
            DocumentAdapter documentAdapter = new DocumentAdapter(getContext(), customerFiles);
            documentList.setAdapter(documentAdapter);
        }
        else {
            fileTitleView.setVisibility(View.GONE);
        }

        if (premiseLinks.size() > 0) {
            linkTitleView.setVisibility(View.VISIBLE);
            linkList.setLayoutManager(new GridLayoutManager(getContext(), 2));
            LinkAdapter linkAdapter = new LinkAdapter(getContext(), premiseLinks);
            linkList.setAdapter(linkAdapter);
        }

        else {
            linkTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Registered for ACTION_DOWNLOAD_COMPLETE between onStart and onStop. Below API R without read
     * permission it asks for that permission with request code 249 and opens nothing; otherwise it
     * opens the file named by selectedFileName.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 249);

            else openFile(context);
        }
    };

    /**
     * Runs inside a transaction. It deletes the premise's media with the task's file id, then
     * rebuilds customerFiles from the Media2 rows left for premiseId, as loadFiles reads them.
     */
    private void deleteAndReload(CallbackTask task, Realm realm){

        // The cast holds because onAsyncTaskFinished passes only DeleteDocumentTask results here.
        // The Media2 rows whose mediaId equals the document's customer file id are removed.
        String documentId = ((DeleteDocumentTask)task).getDocument().getCustomerFileId();
        realm.where(Media2.class).equalTo("mediaId", documentId).findAll().deleteAllFromRealm();

        // Uses the same query as loadFiles. Because it runs in the same transaction, the row
        // deleted above is already absent.
        RealmResults<Media2> results = realm.where(Media2.class).equalTo("url", premiseId).findAll();

        if (results != null) {

            customerFiles.clear();

            for (Media2 record : results)

                customerFiles.add(new CustomerFile(record));

            // Redraws the grids from the rebuilt list.
            refreshLists();
        }
    }

    // =============================================================================================
    // ==================================== XXX Lifecycle XXX ======================================
    // =============================================================================================

    public static PremiseAttachmentsFragment newInstance(String premiseId) {

        // The premise id is kept in a field set through setPremiseId and in the arguments.
        PremiseAttachmentsFragment fragment = new PremiseAttachmentsFragment();
        fragment.setPremiseId(premiseId);
        // The arguments copy lets onCreateView recover the id when the system recreates the
        // fragment through the default constructor, which leaves the field null.
        Bundle args = new Bundle();
        args.putString("premiseId", premiseId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the path from selectedFileName, so it opens the most recently chosen file, and
     * returns without a message if getDownloadFile rejects the name.
     */
    private void openFile(Context context) {

            File downloadedFile;

            try {
                downloadedFile = getDownloadFile(selectedFileName);
            }

            catch (SecurityException e) {
                e.printStackTrace();
                return;
            }

            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            // The file is shared as a FileProvider content URI, whose authority comes from
            // GenericFileProvider.
            Uri fileUri = FileProvider.getUriForFile(context, GenericFileProvider.getAuthority(context), downloadedFile);
            viewIntent.setDataAndType(fileUri, selectedMimeType);
            // Keeps the viewer out of the history, and the read grant lets the chosen app open the
            // content URI.
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(viewIntent,"Open File");

            try {
                startActivity(chooser);
            }

            catch (ActivityNotFoundException e) {
                e.printStackTrace();

                // The dialog is shown only when the given context is an AppCompatActivity;
                // otherwise the failure is only printed.
                if (context instanceof AppCompatActivity) {
                    MessageDialog.newInstance(new MessageDialog.MessageDialogBuilder().setTitle("Failed to open user guide").setMessage("File has been downloaded but could not be opened. \nDo you have an application to view pdf files?").setPositiveButton("OK")).show((AppCompatActivity)context);
                }
            }


    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; both must stay in matching lifecycle methods,
        // because unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces this instance's runner. The cast requires the host context to be an Activity.
        taskRunner = new TaskManager(context);
        activity = (Activity)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_premise_attachments, null);

        bindViews(view);

        // Falls back to the arguments when the field is unset, as after recreation by the system.
        if (premiseId == null && getArguments() != null) {
            premiseId = getArguments().getString("premiseId");
        }

        // The lists are loaded and drawn only for a non-empty id; otherwise the grids and titles
        // stay as the layout defines them.
        if (premiseId != null && !premiseId.isEmpty()) {

            loadFiles();

            loadLinks();

            refreshLists();
        }

        return view;
    }

    // =============================================================================================
    // ====================================== XXX Action XXX =======================================
    // =============================================================================================

    public boolean isExternalStorageMounted() {

        // True only for MEDIA_MOUNTED; read-only media (MEDIA_MOUNTED_READ_ONLY) returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public void setPremiseId(String premiseId){

        this.premiseId = premiseId;
    }

    /**
     * Clears the list and then adds a CustomerFile for each Media2 row whose url equals premiseId.
     * On a Realm error the list stays as far as it got and the error is only printed.
     */
    public void loadFiles(){

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {

            customerFiles.clear();

            RealmResults<Media2> results = realm.where(Media2.class).equalTo("url", premiseId).findAll();

            if (results != null)
                for (Media2 m : results)

                    customerFiles.add(new CustomerFile(m));
        }

        catch (RealmException | RealmFileException e) {

            e.printStackTrace();
        }
    }

    /**
     * Like loadFiles, but it guards against an empty id itself, leaving the list cleared, and
     * catches only RealmException.
     */
    public void loadLinks(){

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {

            premiseLinks.clear();

            if (premiseId != null && !premiseId.isEmpty()) {

                RealmResults<PremiseLink2> results = realm.where(PremiseLink2.class).equalTo("premiseId", premiseId).findAll();

                if (results != null)
                    for (PremiseLink2 l : results)

                        premiseLinks.add(new PremiseLink(l));
            }
        }

        catch (RealmException e) {

            e.printStackTrace();
        }
    }

    // =============================================================================================
    // ===================================== XXX Handlers XXX ======================================
    // =============================================================================================

    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception error) {

        // Only delete tasks are handled. The local record is removed only when one finishes
        // without error.
        if (task instanceof DeleteDocumentTask && error == null)
            try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {

                // Deletion and reload run in one transaction, so the reload sees the deletion; if
                // deleteAndReload throws, the transaction is cancelled.
                realm.executeTransaction(realm1 -> deleteAndReload(task, realm1));
            }

            catch (RealmException | RealmFileException e) {

                e.printStackTrace();
            }
    }

    // =============================================================================================
    // ==================================== XXX Display XXX ========================================
    // =============================================================================================

    private void bindViews(View view){

        rootLayout          = view.findViewById(R.id.constraintLayout);
        documentList        = view.findViewById(R.id.documentRecyclerView);
        linkList            = view.findViewById(R.id.linkRecyclerView);
        fileTitleView       = view.findViewById(R.id.fileTitle);
        linkTitleView       = view.findViewById(R.id.linkTitle);
        loadingView         = view.findViewById(R.id.loadingView);
    }

    // =============================================================================================
    // ===================================== XXX Adapters XXX ======================================
    // =============================================================================================

    private class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {

        Context context;
        List<CustomerFile> files;

        public DocumentAdapter(Context context, List<CustomerFile> customerFiles) {

            this.context = context;
            this.files = customerFiles;
        }

        class DocumentViewHolder extends RecyclerView.ViewHolder implements ActionSheetDialogFragment.OptionListener {

            /**
             * Set by bind; onOptionSelected acts on whichever document this holder last showed.
             */
            private CustomerFile document;
            private TextView titleView;
            private ImageView iconView;
            // =====================================================================================
            // ================================= XXX Listeners XXX =================================
            // =====================================================================================

            private View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Both the title and the icon use this listener to open the options sheet for
                    // this holder's document.
                    ActionSheetDialogFragment actionSheetDialogFragment = new ActionSheetDialogFragment();
                    // ========================================================================
                    // ================================= Arguments ============================
                    // ========================================================================

                    Bundle args = new Bundle();
                    // ActionSheetDialogFragment reads these keys from the arguments; the title is
                    // the app name followed by " intelligence".
                    args.putString("com.example.actionSheetDialogFragment.title", getString(R.string.app_name) + " intelligence");
                    args.putString("com.example.actionSheetDialogFragment.description", "What would you like to do with the document?");

                    ArrayList<ActionSheetDialogFragment.Option> options = new ArrayList<>();

                    // The option order sets the index passed to onOptionSelected: 0 is View, 1 is
                    // Delete. Delete, and so index 1, exists only for admins.
                    options.add(new ActionSheetDialogFragment.Option("View", Color.BLUE));

                    // Non-admins get only View, so index 1 never reaches onOptionSelected for
                    // them.
                    if (AppUtils.isAdminRole())

                        options.add(new ActionSheetDialogFragment.Option("Delete", Color.RED));

                    args.putParcelableArrayList("com.example.actionSheetDialogFragment.options", options);
                    args.putBoolean("com.example.actionSheetDialogFragment.showsCancel", true);

                    actionSheetDialogFragment.setArguments(args);
                    actionSheetDialogFragment.setOptionListener(DocumentViewHolder.this);
                    actionSheetDialogFragment.show(getActivity().getSupportFragmentManager(), "com.solaceglobal.actionSheetFragment");
                }
            };

            DocumentViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.title);
                iconView = view.findViewById(R.id.file_type_image);
            }

            // =====================================================================================
            // ================================ XXX Callbacks XXX ==================================
            // =====================================================================================

            @Override
            public void onOptionSelected(int index) {

                // The name and MIME type are saved before the asynchronous refresh because
                // downloadFile and, later, openFile read them from the fields.
                if (index == 0) {

                    selectedFileName = document.getCustomerFileName();
                    selectedMimeType = document.getMimeType();

                    TokenManager manager = TokenManager.getInstance(getContext());

                    // The callback queued here downloads the document once the refresh succeeds,
                    // or shows a re-login toast on error.
                    manager.addToQueue(new TokenManager.TakenManagerCallback() {

                        @Override
                        public void tokenRefreshFinished(Exception error) {

                            if (error == null) downloadFile(document);

                            else Toast.makeText(getContext(), "Token invalid. Please re-login.", Toast.LENGTH_SHORT).show();
                        }
                    });

                    // Started after addToQueue so the callback is already queued when the refresh
                    // runs.
                    manager.runTokenRefresh();
                }

                else if (index == 1) {

                    // Sets the callback before starting so the result reaches onAsyncTaskFinished
                    // on this fragment, which removes the local row only on success.
                    taskRunner.setCallback(PremiseAttachmentsFragment.this);
                    taskRunner.startTask(new DeleteDocumentTask(getContext(), document));
                }
            }

            // =====================================================================================
            // ==================================== XXX Display XXX ================================
            // =====================================================================================
            void bind(CustomerFile customerFile) {
                this.document = customerFile;

                titleView.setText(document.getCustomerFileName());
                titleView.setOnClickListener(clickListener);

                // The icon resource comes from getFileIconRes using the document's MIME type.
                iconView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                        getFileIconRes(this.document.getMimeType())));
                iconView.setOnClickListener(clickListener);
            }
        }

        @NonNull
        @Override
        public DocumentAdapter.DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.item_card, parent, false);

            return new DocumentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DocumentViewHolder holder, int position) {
            // Binds the item at this position from the list passed to the constructor.
            holder.bind(files.get(position));
        }

        @Override
        public void onBindViewHolder(@NonNull DocumentAdapter.DocumentViewHolder holder, int position, @NonNull List<Object> payloads) {
            // RecyclerView's default for this overload calls the two-argument onBindViewHolder, so
            // payload updates rebind the whole item.
            super.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }

    private class LinkAdapter extends RecyclerView.Adapter<LinkAdapter.LinkViewHolder> {

        Context context;
        List<PremiseLink> links;

        public LinkAdapter(Context context, List<PremiseLink> premiseLinks) {

            this.context = context;
            this.links = premiseLinks;
        }

        class LinkViewHolder extends RecyclerView.ViewHolder implements ActionSheetDialogFragment.OptionListener {

            /**
             * Set by bind; the sheet's description and openLink use it.
             */
            private PremiseLink link;
            private TextView titleView;
            private ImageView iconView;
            // =====================================================================================
            // ================================= XXX Listeners XXX =================================
            // =====================================================================================

            private View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ActionSheetDialogFragment actionSheetDialogFragment = new ActionSheetDialogFragment();
                    // ========================================================================
                    // ================================= Arguments ============================
                    // ========================================================================

                    Bundle args = new Bundle();
                    args.putString("com.example.actionSheetDialogFragment.title", getString(R.string.app_name) + " intelligence");
                    args.putString("com.example.actionSheetDialogFragment.description",
                            "Would you like to follow the link: " + link.getLinkValue());

                    ArrayList<ActionSheetDialogFragment.Option> options = new ArrayList<>();
                    // Only View is offered, so index 0 is the only option that acts.
                    options.add(new ActionSheetDialogFragment.Option("View", Color.BLUE));

                    args.putParcelableArrayList("com.example.actionSheetDialogFragment.options", options);
                    args.putBoolean("com.example.actionSheetDialogFragment.showsCancel", true);

                    actionSheetDialogFragment.setArguments(args);
                    actionSheetDialogFragment.setOptionListener(LinkViewHolder.this);
                    actionSheetDialogFragment.show(getActivity().getSupportFragmentManager(), "com.solaceglobal.actionSheetFragment");
                }
            };

            LinkViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.title);
                iconView = view.findViewById(R.id.file_type_image);
            }

            // =====================================================================================
            // ================================ XXX Callbacks XXX ==================================
            // =====================================================================================

            @Override
            public void onOptionSelected(int index) {

                if (index == 0)

                    openLink(link.getLinkValue());
            }

            private void openLink(String linkValue) {

                Uri uri = Uri.parse(linkValue);
                if (uri.getScheme() == null)

                    uri = Uri.parse("https://" + linkValue);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {

                    startActivity(intent);
                }

                catch (ActivityNotFoundException e) {

                    // Shown when no installed app handles the view intent; nothing else happens.
                    Toast.makeText(context, "No application available to handle the link", Toast.LENGTH_SHORT).show();
                }
            }

            // =====================================================================================
            // ==================================== XXX Display XXX ================================
            // =====================================================================================
            void bind(PremiseLink premiseLink) {
                this.link = premiseLink;

                titleView.setText(link.getLinkName());
                titleView.setOnClickListener(clickListener);

                // Every link shows the same fixed icon.
                iconView.setImageResource(R.drawable.link_img);
                iconView.setOnClickListener(clickListener);
            }
        }

        @NonNull
        @Override
        public LinkAdapter.LinkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.item_card, parent, false);

            return new LinkViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LinkAdapter.LinkViewHolder holder, int position) {
            // Binds the link at this position from the list passed to the constructor.
            holder.bind(links.get(position));
        }

        @Override
        public void onBindViewHolder(@NonNull LinkAdapter.LinkViewHolder holder, int position, @NonNull List<Object> payloads) {
            // Defers to RecyclerView's default, which calls the two-argument onBindViewHolder.
            super.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public int getItemCount() {
            return links.size();
        }
    }

    // =============================================================================================
    // ===================================== XXX Classes XXX =======================================
    // =============================================================================================

    private static class DeleteDocumentTask extends SolaceApiTask {

        /**
         * Kept so that deleteAndReload can read the customer file id once the task finishes.
         */
        private CustomerFile document;

        public DeleteDocumentTask(Context context, CustomerFile document) {

            // Sends the stored auth code to documents/delete with the query customerFileId=<id>,
            // for example customerFileId=17.
            super(new SecurePreferencesManager(context).getAuthCode(), "documents/delete", String.format("customerFileId=%s", document.getCustomerFileId()));

            // Uses the HTTP DELETE method.
            setHttpMethod(HttpTask.HttpMethod.DELETE);

            this.document = document;
        }

        public CustomerFile getDocument() {

            return document;
        }
    }
}
