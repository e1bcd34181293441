/*
 * Shows a support page that downloads a PDF user guide through the system DownloadManager and
 * opens it in a PDF viewer once the download completes. A click checks storage permission (the
 * check is skipped from Android R upward) and whether storage is mounted, deletes any earlier
 * copy, and then queues a request with the saved authorization header and the customer id in the
 * URL. The completion receiver is registered in onResume and unregistered in onPause, so those two
 * calls must stay paired. It acts only while the mReceive flag is set: setReceive raises the flag
 * when a download is queued and lowers it on completion or pause, and it also toggles the progress
 * bar and button. If permission is missing, the permission result runs the download path again.
 */
package uk.co.obsania.solacelivetracking;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.jalverex.android.dialog.AlertDialogFragment;

import java.io.File;

import uk.co.obsania.solacelivetracking.fileProvider.GenericFileProvider;
import uk.co.obsania.solacelivetracking.model.LoginSession;
import uk.co.obsania.solacelivetracking.util.PermissionsUtilities;

public class SupportPageUserGuideFragment extends Fragment {

    /**
     * The container view is passed to the permission request, which can anchor its rationale
     * message to it.
     */
    private ConstraintLayout container, buttonLayout;
    private TextView descriptionText, buttonText;
    private ImageView buttonImage;
    private ProgressBar mProgressBar;
    private Context mContext;
    /**
     * The color is also kept in the fragment arguments, so onAttach can set it again with the
     * context when the fragment is recreated.
     */
    public static SupportPageUserGuideFragment newInstance(Context context, int colorInt) {
        SupportPageUserGuideFragment supportPageUserGuideFragment = new SupportPageUserGuideFragment();
        supportPageUserGuideFragment.setContext(context);
        supportPageUserGuideFragment.setColorInt(colorInt);
        Bundle args = new Bundle();
        args.putInt("colorInt", colorInt);
        supportPageUserGuideFragment.setArguments(args);
        return supportPageUserGuideFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // This requires arguments set by newInstance, because getArguments() returns null
        // otherwise. The color is read back here because the value given to setColorInt is not
        // kept when the system recreates the fragment.
        mColorInt = getArguments().getInt("colorInt");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support_page, container, false);
        connectIds(view);

        descriptionText.setText(getString(R.string.page2_main_desc));

        buttonText.setText(getString(R.string.page2_button_title));
        buttonImage.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.support_download));
        // mColorInt is passed to getColor, so it must be a color resource id, not a packed ARGB
        // value.
        buttonImage.setColorFilter(getResources().getColor(mColorInt));
        buttonLayout.setOnClickListener(this::downloadUserGuide);
        return view;
    }

    /**
     * This is true only between queuing a download and the next completion broadcast or pause. The
     * receiver ignores broadcasts while it is false.
     */
    private boolean mReceive = false;

    @Override
    public void onPause() {
        super.onPause();
        // Resetting the flag here means a download that finishes while the page is paused will not
        // open the viewer on return. It also enables the button again.
        getActivity().unregisterReceiver(mReceiver);
        setReceive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(mReceiver, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void connectIds(View view) {
        container = view.findViewById(R.id.frame_layout);
        descriptionText = view.findViewById(R.id.descriptionText);
        buttonLayout = view.findViewById(R.id.buttonLayout);
        buttonImage = view.findViewById(R.id.buttonImage);
        buttonText = view.findViewById(R.id.buttonText);
        mProgressBar = view.findViewById(R.id.progressBar);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    private int mColorInt;

    public void setColorInt(int colorInt) {
        mColorInt = colorInt;
    }

    /**
     * While a download is pending, the button is dimmed to 20% alpha and disabled, so a second
     * copy cannot be queued until the flag is cleared.
     */
    private void setReceive(boolean valuePass) {
        mReceive = valuePass;
        if (mReceive) {
            mProgressBar.setVisibility(View.VISIBLE);
            buttonLayout.setAlpha(0.2f);
            buttonLayout.setEnabled(false);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
            buttonLayout.setAlpha(1f);
            buttonLayout.setEnabled(true);
        }
    }

    private void downloadUserGuide(View view) {
        // From API 30 (R) the permission is not checked at all. Below that, WRITE_EXTERNAL_STORAGE
        // must already be granted, or the else branch asks for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (!isExternalStorageWritable()) {
                Toast.makeText(getContext(), "External storage can not be written to", Toast.LENGTH_SHORT).show();
                return;
            }
            setReceive(true);
            String url = getUserGuideURL();
            File file = getFile();
            // The old copy is removed so the new download can use the same fixed path. A
            // SecurityException is only logged, and the download still goes ahead.
            if (file.exists()) {
                try {
                    file.delete();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(getFileName());
            request.setDescription("Android user guide");
            request.setMimeType("application/pdf");

            SharedPreferencesManager prefs = new SharedPreferencesManager(getContext());
            String authorization = prefs.loadAuthCode();
            // The stored auth code is sent unchanged as the whole Authorization header value.
            request.addRequestHeader("Authorization", authorization);

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // This is the same path the receiver later exposes through the FileProvider, so
            // getFile must stay consistent between the two calls.
            request.setDestinationUri(Uri.fromFile(getFile()));
            DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            // The download id returned here is not kept, so completion is detected only through
            // the broadcast together with mReceive.
            downloadManager.enqueue(request);
        } else {
            // The result comes back to onRequestPermissionsResult under request code 1. The
            // rationale text is built from the app name and the file name.
            PermissionsUtilities.requestRunTimePermission(
                    getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.app_name) +
                            " needs permission to save " +
                            getFileName() +
                            " on your device for viewing",
                    container,
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            return;
        }
    }

    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE: {
                if (PermissionsUtilities.isRequestedPermissionNowGranted(grantResults)) {
                    // Granting permission re-runs the whole download path. The null view is safe
                    // because downloadUserGuide never reads its argument.
                    downloadUserGuide(null);
                } else {
                    Toast.makeText(mContext, "Can not save report without write permission", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }

    /**
     * This receiver is registered for ACTION_DOWNLOAD_COMPLETE in onResume. It opens the
     * downloaded file only when this fragment has a download pending.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!mReceive) {
                return;
            }

            setReceive(false);

            Intent target = new Intent(Intent.ACTION_VIEW);
            // A content URI from the app's FileProvider authority is used instead of a file URI.
            // The read-grant flag lets the chosen viewer open it, and NO_HISTORY keeps the viewer
            // out of the back stack.
            target.setDataAndType(
                    FileProvider.getUriForFile(
                            context,
                            GenericFileProvider.getAuthority(context),
                            getFile()
                    ),
                    "application/pdf");
            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooser = Intent.createChooser(target, "Open File");
            try {
                startActivity(chooser);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // The error dialog is shown only when the receiver's context is an
                // AppCompatActivity. Otherwise the failure is only logged.
                if (context instanceof androidx.appcompat.app.AppCompatActivity) {
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance(new AlertDialogFragment.AlertDialogConfig()
                            .setTitle("Failed to open user guide")
                            .setDescription("The Android user guide was downloaded but could not be opened. Do you have an application to view pdf files?")
                            .setNeutralText("OK"));
                    dialog.showIn((AppCompatActivity) context);
                }
            }
        }
    };

    /**
     * The file goes in the shared public Downloads directory, not in app-private storage.
     */
    private File getFile() {
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS),
                getFileName());
    }

    private String getFileName() {
        // Spaces are removed from the app name. For example, an app name of "My App" gives
        // "AndroidMyAppUserGuide.pdf".
        return "Android" + getString(R.string.app_name).replace(" ", "") + "UserGuide.pdf";
    }


    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable, so a read-only mount (MEDIA_MOUNTED_READ_ONLY)
        // returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private String getUserGuideURL() {
        // The customer id is appended with a leading "&", so USER_GUIDE_URL must already contain a
        // query string. A null id is formatted as the text "null".
        return Constants.USER_GUIDE_URL + String.format("&customerId=%s",
                LoginSession.getCurrentCustomerId()
        );
    }
}
