/*
 * Refreshes the auth token first, then queues a DownloadManager request that saves the guide PDF
 * into the public Downloads folder, and opens it in a PDF viewer when the download completes. The
 * downloading flag ties the steps together: startDownload sets it, downloadReceiver acts only
 * while it is true and clears it, and onPause clears it as well. The receiver is registered in
 * onResume and unregistered in onPause, so a completion that arrives while the fragment is paused
 * is not handled. Below API 30 a missing storage permission goes through a rationale under request
 * code 1, and onRequestPermissionsResult repeats the token refresh before downloading.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.PermissionHelper;
import app.dialog.MessageDialog;
import androidx.appcompat.content.res.AppCompatResources;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

import uk.co.obsania.solacelivetracking.api.TokenManager;
import uk.co.obsania.solacelivetracking.fileProvider.GenericFileProvider;
import uk.co.obsania.solacelivetracking.model.LoginSession;

/**
 * A fragment for downloading and opening the user guide. The download URL carries the current
 * customerId and the download request sends the auth token as a Bearer header.
 */
public class UserGuideFragment extends Fragment
{
    /**
     * True from just before enqueue until the receiver handles a completion or onPause runs;
     * setDownloading keeps the progress bar and button in step with it.
     */
    private boolean downloading = false;
    private int tintColor;
    private Context context;

    private ProgressBar progressBar;
    private ConstraintLayout buttonLayout;
    private ConstraintLayout frameLayout;
    private ImageView buttonImage;
    private TextView buttonText;
    private TextView descriptionView;

    private String getGuideFileName()
    {
        // Spaces are removed from the app name, so "Track It" gives "AndroidTrackItUserGuide.pdf".
        // The same name is used for the request title and for the file in Downloads.
        return "Android" + getString(R.string.app_name).replace(" ", "") + "UserGuide.pdf";
    }

    private String buildDownloadUrl()
    {
        // The customer id is added with "&", so the configured URL is expected to carry a query
        // already; customer id 42 appends "&customerId=42".
        return ServerConfig.userGuideUrl + String.format("&customerId=%s", LoginSession.getCurrentCustomerId());
    }

    /**
     * Any DOWNLOAD_COMPLETE broadcast that arrives while downloading is true is treated as the
     * guide's; the download id is not compared.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (downloading == false) {
                // ignore downloads that this fragment is not waiting for
                return;
            }
            setDownloading(false);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            File destinationFile = getDestinationFile();
            // A FileProvider content URI with a read grant lets the outside viewer open the file.
            // NO_HISTORY keeps the viewer from staying in the activity history once the user
            // leaves it.
            Uri uri = FileProvider.getUriForFile(context, GenericFileProvider.getAuthority(context), destinationFile);
            viewIntent.setDataAndType(uri, "application/pdf");
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooserIntent = Intent.createChooser(viewIntent, "Open File");
            try {
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException exception) {
                exception.printStackTrace();
                // no pdf viewer installed (so the file wasn't opened)
                if (context instanceof AppCompatActivity) {
                    // The dialog is shown only when the receiving context is an AppCompatActivity,
                    // which show requires; otherwise the failure is only logged.
                    MessageDialog
                            .newInstance(new MessageDialog.MessageDialogBuilder()
                                    .setTitle("Failed to open user guide")
                                    .setMessage("The Android user guide was downloaded but could not be opened. Do you have an application to view pdf files?")
                                    .setPositiveButton("OK"))
                            .show((AppCompatActivity) context);
                }
            }
        }
    };

    /**
     * Sets the fields directly and also stores the tint in the arguments, which onAttach restores
     * after the fragment is recreated.
     */
    public static UserGuideFragment newInstance(Context context, int tintColor)
    {
        UserGuideFragment fragment = new UserGuideFragment();
        fragment.setContext(context);
        fragment.setTintColor(tintColor);
        Bundle args = new Bundle();
        args.putInt("tintColor", tintColor);
        fragment.setArguments(args);

        return fragment;
    }

    private void setDownloading(boolean downloading)
    {
        this.downloading = downloading;
        // INVISIBLE rather than GONE keeps the layout from shifting. Dimming the button to 0.2
        // alpha and disabling it stops a second request being queued while one is running.
        this.progressBar.setVisibility(downloading ? View.VISIBLE : View.INVISIBLE);
        this.buttonLayout.setAlpha(downloading ? 0.2f : 1.0f);
        this.buttonLayout.setEnabled(!downloading);
    }

    private void bindViews(View rootView)
    {
        frameLayout = (ConstraintLayout) rootView.findViewById(R.id.frame_layout);
        descriptionView = (TextView) rootView.findViewById(R.id.descriptionText);
        buttonLayout = (ConstraintLayout) rootView.findViewById(R.id.buttonLayout);
        buttonImage = (ImageView) rootView.findViewById(R.id.buttonImage);
        buttonText = (TextView) rootView.findViewById(R.id.buttonText);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
    }

    private void startDownload(View button)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // WRITE_EXTERNAL_STORAGE is only requested below API 30
            if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 must match onRequestPermissionsResult. The download stops here
                // and starts again from there once the permission is granted.
                PermissionHelper.showRationaleForPermission(
                        getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        getString(R.string.app_name) + " needs permission to save " + this.getGuideFileName() + " on your device for viewing",
                        this.frameLayout,
                        1
                );
                return;
            }
        }
        // Only MEDIA_MOUNTED passes; a read-only mount or missing storage stops the download with
        // a toast.
        if (!isExternalStorageWritable()) {
            Toast.makeText(getContext(), "External storage can not be written to", Toast.LENGTH_SHORT).show();
            return;
        }
        // The flag is set before enqueue so that the receiver accepts the coming completion.
        this.setDownloading(true);
        String uri = this.buildDownloadUrl();
        File destinationFile = this.getDestinationFile();
        // An earlier copy is removed so the path the receiver opens holds this download. A
        // SecurityException is only logged, and a false return from delete is ignored.
        if (destinationFile.exists()) {
            try {
                // remove any earlier copy of the guide
                destinationFile.delete();
            } catch (SecurityException securityException) {
                securityException.printStackTrace();
            }
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
        request.setTitle(this.getGuideFileName());
        request.setDescription("Android user guide");
        request.setMimeType("application/pdf");
        SecurePreferencesManager securePreferencesManager = new SecurePreferencesManager(getContext());
        String authToken = securePreferencesManager.getAuthCode();
        // The token is read after the refresh has finished and is sent as a Bearer Authorization
        // header on the download request.
        request.addRequestHeader("Authorization", "Bearer "+authToken);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The destination is the same path that getDestinationFile gives the receiver when it
        // builds the view URI.
        request.setDestinationUri(Uri.fromFile(this.getDestinationFile()));

        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned download id is not kept; completion is matched by the downloading flag
        // alone.
        downloadManager.enqueue(request);
    }

    private File getDestinationFile()
    {
        // the public downloads directory
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(downloads, getGuideFileName());
    }

    /* Checks if external storage is mounted */
    public boolean isExternalStorageWritable()
    {
        String state = Environment.getExternalStorageState();
        // Returns true only for MEDIA_MOUNTED; any other state, including a read-only mount, gives
        // false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public void setTintColor(int tintColor)
    {
        this.tintColor = tintColor;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
        this.tintColor = getArguments().getInt("tintColor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_support_page, container, false);

        bindViews(rootView);

        descriptionView.setText(getString(R.string.page2_main_desc));
        buttonText.setText(getString(R.string.page2_button_title));
        buttonImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.support_download));
        buttonImage.setColorFilter(getResources().getColor(this.tintColor));

        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView)
            {
                // authentication needs to be valid to start the download
                TokenManager tokenManager = TokenManager.getInstance(getContext());
                // The callback is queued before runTokenRefresh starts, so it is waiting when the
                // refresh ends. Success starts the download, and any exception asks the user to
                // log in again.
                tokenManager.addToQueue(new TokenManager.TakenManagerCallback() {
                    @Override
                    public void tokenRefreshFinished(Exception ex) {
                        if (ex == null) {
                            UserGuideFragment.this.startDownload(clickedView);
                        } else {
                            Toast.makeText(UserGuideFragment.this.getContext(), "Token invalid. Please re-login.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                tokenManager.runTokenRefresh();
            }
        });

        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume. Clearing downloading resets the button, and a
        // download still in progress will not be opened when its completion arrives later.
        getActivity().unregisterReceiver(this.downloadReceiver);
        setDownloading(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 1) {
            if (PermissionHelper.isGranted(grantResults)) {
                // authentication needs to be valid to start the download
                TokenManager tokenManager = TokenManager.getInstance(getContext());
                tokenManager.addToQueue(new TokenManager.TakenManagerCallback() {
                    @Override
                    public void tokenRefreshFinished(Exception ex) {
                        if (ex == null) {
                            // startDownload does not read its View argument, so null is passed
                            // here.
                            UserGuideFragment.this.startDownload(null);
                        } else {
                            Toast.makeText(UserGuideFragment.this.getContext(), "Token invalid. Please re-login.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                tokenManager.runTokenRefresh();
            } else {
                // A denied permission only shows a toast, and no download is started.
                Toast.makeText(context, "Can not save report without write permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Listens only for DownloadManager completion broadcasts, and only while the fragment is
        // resumed.
        getActivity().registerReceiver(this.downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
