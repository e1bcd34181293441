/*
 * Shows the installed version from AppPreferences and its update state as reported by Play Core's
 * AppUpdateManager, with a button to open the store listing. Dependencies come through setters in
 * newInstance; onAttach fills in any that are still null from the context. onCreateView requests
 * update info, and the asynchronous listeners either report a failure, mark the app up to date, or
 * mark it out of date and may start the update flow. Tapping the icon eleven times replaces this
 * page with ServerChangeFragment.
 */
package uk.co.obsania.solacelivetracking;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.prefs.AppPreferences;

import com.google.android.gms.tasks.Task;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

/**
 * Shows the app version and checks for updates.
 */
public class AppVersionFragment extends Fragment {

    public interface AppVersionListener {
    }

    private Activity activity;
    private Context context;
    private ImageView iconImage;
    private TextView titleText;
    private TextView messageText;
    private TextView versionText;
    private AppCompatButton storeButton;

    private AppPreferences versionInfo;
    private String versionName;
    private String packageName;

    private AppUpdateManager appUpdateManager;
    /**
     * Passed to startUpdateFlowForResult; it identifies the update flow's result when that result
     * is returned to the activity passed alongside it.
     */
    private final int requestCode = 353;

    private AppVersionListener listener;

    /**
     * Counts icon taps for the lifetime of this instance and is never reset, so it keeps its value
     * after returning from the back stack.
     */
    private int iconClickCount = 0;
    public AppVersionFragment() {
        // Required empty public constructor
    }

    /**
     * Every dependency is set through setters. An instance created only by the empty constructor
     * gets its missing dependencies from the context in onAttach.
     */
    public static Fragment newInstance(Context context, AppVersionListener listener) {
        // Nothing is put in fragment arguments. If the system recreates the fragment through the
        // empty constructor, onAttach refills everything except the listener, which stays null.
        AppVersionFragment f = new AppVersionFragment();
        f.setContext(context);
        f.setVersionInfo(new AppPreferences(context));
        f.setPackageName(context.getPackageName());
        f.setUpdateManager(AppUpdateManagerFactory.create(context));
        f.setListener(listener);
        return f;
    }

    public void setVersionInfo(AppPreferences versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void setUpdateManager(AppUpdateManager appUpdateManager) {
        this.appUpdateManager = appUpdateManager;
    }

    public void setListener(AppVersionListener listener) {
        this.listener = listener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Cached so the asynchronous update listeners and the update flow have an activity for
        // toasts.
        this.activity = this.getActivity();
        // Values already set through the setters are kept; only null ones are filled from the
        // attach context.
        if (this.context == null) {
            this.context = context;
        }
        if (this.versionInfo == null) {
            this.versionInfo = new AppPreferences(context);
        }
        if (this.packageName == null) {
            this.packageName = context.getPackageName();
        }
        if (this.appUpdateManager == null) {
            this.appUpdateManager = AppUpdateManagerFactory.create(context);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_version, container, false);
        this.bindViews(view);

        this.iconImage.setOnClickListener(v -> onIconClicked(v));

        this.versionName = this.versionInfo.getAppVersion();
        this.versionText.setText(this.versionName);
        this.storeButton.setOnClickListener(v -> onStoreClicked(v));

        // Do a check to see if the app package has been updated. If it needs an
        // update then do it automatically
        Task<AppUpdateInfo> appUpdateInfoTask = this.appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnFailureListener(e -> onUpdateFailed(e));
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> onUpdateInfo(appUpdateInfo));
        return view;
    }

    /**
     * Used to figure out how many times the user has clicked on the icon, if it hits a number
     * then we allow them to change the server
     */
    private void onIconClicked(View view) {

        this.iconClickCount += 1;
        // Integer division: taps 11 through 21 give 1 and open the server page, and tap 22 gives 2
        // and does nothing. Because the count persists, after a back press the next tap (the 12th)
        // opens it again at once.
        int numberClicks = this.iconClickCount / 11;
        if (numberClicks == 1) {
            FragmentTransaction transaction =
                    this.getActivity().getSupportFragmentManager().beginTransaction();

            // Set the custom animations
            transaction.setCustomAnimations(R.anim.slide_in_from_right,
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_right,
                    R.anim.slide_out_to_right);

            // Add the current fragment to the back stack so that the user can return to it
            transaction.addToBackStack(null);

            // Replace current fragment
            FrameLayout container = (FrameLayout) getActivity().findViewById(R.id.container);
            transaction.replace(container.getId(),
                    ServerChangeFragment.newInstance(this.context),
                    ServerChangeFragment.class.getName());
            transaction.commit();
        }
    }

    private void onStoreClicked(View view) {
        this.openStore();
    }

    private void openStore() {
        try {
            // The market scheme opens the store app; where no activity handles it,
            // ActivityNotFoundException falls back to the store's web page.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + this.packageName));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + this.packageName));
            startActivity(intent);
        }
    }

    private void onUpdateFailed(Exception e) {

        // Update failed
        Toast.makeText(this.activity,
                "Update failed. Please update through " +
                        "Google Play Store.",
                Toast.LENGTH_SHORT).show();
    }

    private void onUpdateInfo(AppUpdateInfo appUpdateInfo) {
        int updateAvailability = appUpdateInfo.updateAvailability();
        // Any value other than 0, 2 or 3 falls to the final branch and is shown as up to date.
        if (updateAvailability == 0) {

            // Availability unknown
            Toast.makeText(this.activity,
                    "Update failed. Please update through " +
                            "Google Play Store.",
                    Toast.LENGTH_SHORT).show();
        }
        else if (updateAvailability == 2 || updateAvailability == 3) {

            // App is NOT up to date
            this.titleText.setText("Not up to date!");
            this.messageText.setText("Your " + this.getString(R.string.app_name) + " app is not up " +
                    "to date!");
            this.versionText.setTextColor(this.getResources().getColor(R.color.red));

            // Start the update process if an immediate update is allowed
            if (updateAvailability == 3 || appUpdateInfo.isUpdateTypeAllowed(1)) {
                this.startUpdateFlow(appUpdateInfo);
            }
        }
        else {

            // App is up to date
            this.titleText.setText("Up to date!");
            this.messageText.setText("Your " + this.getString(R.string.app_name) + " app is up to date!");
            this.versionText.setTextColor(this.getResources().getColor(R.color.green));
        }
    }

    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            // Launches the update flow from the cached activity. If the intent cannot be sent, the
            // stack trace is printed and the same toast as a failed check is shown.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                    1, this.activity, requestCode);

        }
        catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            Toast.makeText(this.activity,
                    "Update failed. Please update through " +
                            "Google Play Store.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void bindViews(View view) {
        this.iconImage = view.findViewById(R.id.imageView);
        this.titleText = view.findViewById(R.id.titleTextView);
        this.messageText = view.findViewById(R.id.messageTextView);
        this.versionText = view.findViewById(R.id.versionTextView);
        this.storeButton = view.findViewById(R.id.storeButton);
    }
}
