/*
 * Shows the terms page in a web view and lets the user accept or reject it. Accept stays disabled
 * until the web view reports a scroll to the bottom, and both buttons are disabled while the
 * accept request runs. A connectivity receiver, registered between onResume and onPause, refreshes
 * this state and shows an offline overlay. Accepting posts the user id from the stored login
 * session. On success AcceptTermsTask marks the user and session as accepted in Realm, and the
 * host's TermsListener is then told.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.NetworkUtils;
import app.geofence.TouchBlockingFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.dialog.MessageDialog;

import app.model.LoginSessionSettings;
import app.model.User2;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;
import io.realm.Realm;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.LoginSession;
import uk.co.obsania.solacelivetracking.util.ScrollDetectorWebView;

public class TermsFragment extends TouchBlockingFragment implements TaskCallback {

  /**
   * Static, so it is shared by every instance; onAttach replaces it with a new manager and
   * onCreateView makes this fragment its callback.
   */
  private static TaskManager taskRunner;

  /**
   * Set once the user has scrolled to the bottom of the terms; it gates the accept button.
   */
  private boolean accepted = false;
  private Button acceptButton;
  private Button rejectButton;
  private TermsListener listener;
  private ScrollDetectorWebView termsWebView;
  private ProgressBar progressBar;
  private ConstraintLayout notConnectedLayout;
  private LoginSession loginSession;

  private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      updateButtons();
    }
  };

  private void onRejectClicked(View view) {
    listener.onTermsRejected();
  }

  /**
   * When online, it loads the terms page and works out the button state. Reject is enabled, accept
   * only after the bottom was reached, and both are disabled with the progress bar shown while a
   * task is running. Disabled buttons are dimmed to 0.2 alpha. When offline only the overlay is
   * shown, made clickable and focusable so it takes touches, and the buttons keep their last
   * state.
   */
  private void updateButtons() {
    boolean isConnected = NetworkUtils.isConnected(getContext());

    if (isConnected) {
      termsWebView.loadUrl(
        "https://vendor.example/legal/DataProtectionPolicy.htm"
      );

      boolean isRejectEnabled = true;
      boolean isAcceptEnabled = accepted;

      if (taskRunner.hasTask()) {
        progressBar.setVisibility(View.VISIBLE);
        isAcceptEnabled = false;
        isRejectEnabled = false;
      } else {
        progressBar.setVisibility(View.INVISIBLE);
      }

      acceptButton.setAlpha(isAcceptEnabled ? 1.0f : 0.2f);
      acceptButton.setEnabled(isAcceptEnabled);

      rejectButton.setAlpha(isRejectEnabled ? 1.0f : 0.2f);
      rejectButton.setEnabled(isRejectEnabled);

      notConnectedLayout.setVisibility(View.GONE);
      notConnectedLayout.setFocusable(false);
      notConnectedLayout.setClickable(false);
    } else {
      notConnectedLayout.setVisibility(View.VISIBLE);
      notConnectedLayout.setClickable(true);
      notConnectedLayout.setFocusable(true);
    }
  }

  private void onAcceptClicked(View view) {
    // Does nothing without a login session, which onCreateView leaves null when none is stored or
    // Realm fails.
    if (this.loginSession == null) return;
    String originalAuthCode = new SecurePreferencesManager(view.getContext())
      .getAuthCode();
    // updateButtons runs after startTask so that the now-running task disables both buttons and
    // shows the progress bar.
    taskRunner.startTask(
      new AcceptTermsTask(originalAuthCode, this.loginSession.getUserId())
    );
    updateButtons();
  }

  private void bindViews(View view) {
    acceptButton = view.findViewById(R.id.acceptButton);
    termsWebView = view.findViewById(R.id.termsAndConditionsWebView);
    progressBar = view.findViewById(R.id.progressBar);
    notConnectedLayout =
      view.findViewById(R.id.notConnectedConstraintLayout);
    rejectButton = view.findViewById(R.id.rejectButton);
  }

  private void onScrolledToBottom() {
    accepted = true;
    updateButtons();
  }

  @Override
  public void onAsyncTaskFinished(CallbackTask task, Exception error) {
    // Refreshes the buttons before acting on the result, on both the success and failure paths.
    updateButtons();

    if (error == null) {
      if (listener != null) {
        listener.onTermsAccepted();
      }
    } else {
      // The failure dialog needs an AppCompatActivity that is not finishing; otherwise the error
      // is dropped without a message.
      boolean isScreenStillLive =
        getActivity() instanceof AppCompatActivity &&
        !getActivity().isFinishing();

      if (!isScreenStillLive) return;
      MessageDialog
        .newInstance(
          new MessageDialog.MessageDialogBuilder()
            .setTitle("Failed to update terms")
            .setMessage("The terms and conditions could not be accepted")
            .setPositiveButton("OK")
        )
        .show((AppCompatActivity) getActivity());
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A new manager is created on each attach; the listener cast throws ClassCastException if the
    // host does not implement TermsListener.
    taskRunner = new TaskManager(context);
    listener = (TermsListener) context;
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState
  ) {
    // The Realm is closed by try-with-resources. With no stored session settings the login screen
    // is launched; Realm errors are printed and the view is still built, and in both cases
    // loginSession stays null.
    try (
      Realm realm = Realm.getInstance(SolaceDB.getConfig())
    ) {
      LoginSessionSettings sessionSettings =
        realm.where(LoginSessionSettings.class).findFirst();

      if (sessionSettings == null) {
        Launcher.launchLoginScreen(getContext(), true);
      } else {
        this.loginSession = new LoginSession(sessionSettings);
      }
    } catch (RealmException | RealmFileException e) {
      e.printStackTrace();
    }

    View view = inflater.inflate(R.layout.fragment_terms, container, false);
    bindViews(view);
    acceptButton.setOnClickListener(v -> onAcceptClicked(v));
    rejectButton.setOnClickListener(v -> onRejectClicked(v));

    termsWebView
      .getSettings()
      .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    // Reaching the bottom of the page sets accepted and enables the accept button.
    termsWebView.setScrollCallback(() -> {
      onScrolledToBottom();
    });

    taskRunner.setCallback(this);
    updateButtons();

    return view;
  }

  @Override
  public void onDestroy() {
    // Clears this fragment as the callback of the shared task manager.
    taskRunner.setCallback(null);
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    super.onDetach();

    listener = null;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Paired with the registration in onResume, so the receiver only gets connectivity changes
    // while the fragment is resumed.
    getActivity().unregisterReceiver(connectivityReceiver);
  }

  @Override
  public void onResume() {
    super.onResume();
    getActivity()
      .registerReceiver(
        connectivityReceiver,
        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
      );
  }

  public interface TermsListener {
    void onTermsRejected();
    void onTermsAccepted();
  }

  private static class AcceptTermsTask extends SolaceApiTask {

    /**
     * POSTs to user/acceptTermsAndConditions with the user id sent as the userId parameter.
     */
    public AcceptTermsTask(String authCode, String userId) {
      super(
        authCode,
        "user/acceptTermsAndConditions",
        String.format("userId=%s", userId)
      );
      this.setHttpMethod(HttpTask.HttpMethod.POST);
    }

    /**
     * Runs inside a transaction, where both arguments are the same Realm instance. It sets
     * termsAccepted on the first stored user if one exists and rememberMe on the session settings.
     * Missing settings throw, which cancels the transaction, so neither change is saved.
     */
    private static void markTermsAccepted(
      Realm backgroundRealm,
      Realm realm
    ) {
      User2 user = backgroundRealm.where(User2.class).findFirst();
      if (user != null) {
        user.setTermsAccepted(true);
        realm.copyToRealmOrUpdate(user);
      }

      LoginSessionSettings sessionSettings =
        backgroundRealm.where(LoginSessionSettings.class).findFirst();
      if (sessionSettings == null) throw new RuntimeException(
        "LoginSession is empty."
      );
      sessionSettings.setRememberMe(true);
      realm.copyToRealmOrUpdate(sessionSettings);
    }

    @Override
    protected void onPostExecute(Exception exception) {
      // The local accepted flags are written only when the request succeeded.
      super.onPostExecute(exception);
      if (exception != null) return;

      try (
        Realm backgroundRealm = Realm.getInstance(SolaceDB.getConfig())
      ) {
        // A RuntimeException from markTermsAccepted is not one of the caught Realm exceptions, so
        // it leaves onPostExecute once the Realm has been closed.
        backgroundRealm.executeTransaction(realm -> {
          markTermsAccepted(backgroundRealm, realm);
        });
      } catch (RealmException | RealmFileException e) {
        e.printStackTrace();
      }
    }
  }
}
