/*
 * Lets the user request a password reset email: the entered address is checked locally, then
 * posted by a background API task whose result is shown in a status line. The task is held in a
 * static field so it outlives a recreated fragment. onStart reattaches this fragment as its
 * callback and redraws the busy state, while onStop detaches it so no result reaches a stopped
 * view. onAsyncTaskFinished re-enables input and clears the task, so the next click can start a
 * new one.
 */
package uk.co.obsania.solacelivetracking.loginHelp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalverex.android.task.AbstractAsyncTask;
import com.jalverex.android.task.ApiAsyncTask;
import com.jalverex.android.task.AsyncTaskCallback;
import com.jalverex.android.task.HttpStatusException;

import java.net.HttpURLConnection;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.customTheme.CustomThemeManager;
import app.geofence.NetworkUtils;
import uk.co.obsania.solacelivetracking.util.Utilities;

public class ForgottenPasswordFragment extends Fragment implements AsyncTaskCallback {

    /**
     * Static so a request started before the fragment is recreated is still found by the new
     * instance; null when no request has been started since the last delivered result.
     */
    private static SolaceApiTask forgottenPasswordTask;

    private static final int ERROR_COLOUR = Color.parseColor("#FF0000");
    private static final int SUCCESS_COLOUR = Color.parseColor("#00FF00");
    private static final int UPDATE_COLOUR = Color.parseColor("#FAA727");

    private EditText emailEditText;
    private Button sendEmailButton;
    private TextView errorTextView;

    private String email;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgotten_password, container,false);

        connectIds(view);

        errorTextView.setText("");

        sendEmailButton.setOnClickListener(this::sendEmailButtonClicked);
        emailEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                errorTextView.setText("");
            }
        });

        return view;
    }

    /**
     * Derives the busy state from the shared task alone: while it runs, input is disabled and an
     * in-progress message shown; otherwise the status line is blanked, so a result shown before
     * the fragment stopped is not kept.
     */
    private void updateUI() {
        boolean sendingEmail = forgottenPasswordTask != null && forgottenPasswordTask.isRunning();
        errorTextView.setTextColor(sendingEmail ? UPDATE_COLOUR : CustomThemeManager.getSecondaryColour());
        errorTextView.setText(sendingEmail ? "Sending..." : "");
        sendEmailButton.setEnabled(!sendingEmail);
        emailEditText.setEnabled(!sendingEmail);
    }

    /**
     * Only an HTTP 400 response is read as a rejected address; any other exception, such as a
     * connection failure, gets the generic failure message.
     */
    private boolean invalidEmail(Exception exception) {
        return (exception instanceof HttpStatusException
                && ((HttpStatusException) exception).getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST);
    }

    @Override
    public void onAsyncTaskFinished(AbstractAsyncTask abstractAsyncTask, Exception exception) {
        if (exception == null) {
            errorTextView.setTextColor(SUCCESS_COLOUR);
            errorTextView.setText("Email sent!");
        } else {
            errorTextView.setTextColor(ERROR_COLOUR);
            if (invalidEmail(exception)) {
                errorTextView.setText("Invalid Email");
            } else {
                errorTextView.setText("Failed to send email");
            }
        }
        sendEmailButton.setEnabled(true);
        emailEditText.setEnabled(true);
        // Cleared so updateUI and the click guard see no pending request.
        forgottenPasswordTask = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the task finished while the fragment was stopped, its result went to no callback and
        // the field still holds it; isRunning then reports false, so updateUI shows the idle
        // state.
        if (forgottenPasswordTask != null) {
            forgottenPasswordTask.setCallback(this);
        }
        updateUI();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (forgottenPasswordTask != null) {
            // Detached so the task does not call back into a fragment whose views are not on
            // screen.
            forgottenPasswordTask.setCallback(null);
        }
    }

    private void connectIds(View v) {
        emailEditText = v.findViewById(R.id.editText);
        sendEmailButton = v.findViewById(R.id.button);
        errorTextView = v.findViewById(R.id.errorTextView);
    }

    private void sendEmailButtonClicked(View v) {
        // The checks run in order and stop at the first failure: empty, then local format, then
        // connectivity, and only then the request.
        email = emailEditText.getText().toString().trim();

        if (email.isEmpty()) {
            errorTextView.setTextColor(ERROR_COLOUR);
            errorTextView.setText("You must enter your email");
        } else if (!Utilities.isEmailValid(email)) {
            errorTextView.setTextColor(ERROR_COLOUR);
            errorTextView.setText("Email is invalid");
        } else if (!NetworkUtils.isConnected(getContext())) {
            errorTextView.setTextColor(ERROR_COLOUR);
            errorTextView.setText("No internet connection");
        } else if (forgottenPasswordTask == null || !forgottenPasswordTask.isRunning()) {
            // The trimmed address is sent as the form body username=<address>, with POST set
            // before execute.
            forgottenPasswordTask = new SolaceApiTask("link/password-email",
                    String.format("username=%s", email));
            forgottenPasswordTask.setCallback(this);
            forgottenPasswordTask.setHttpMethod(ApiAsyncTask.HttpMethod.POST);
            forgottenPasswordTask.execute();
        }
    }
}
