/*
 * Lets a user request a password-reset email. It checks the typed address, posts it to the
 * "link/password-email" endpoint through a SolaceApiTask, and reports each stage in one status
 * TextView. The task is held in a static field, so a request started by one instance of the
 * fragment is visible to any later instance. onStart attaches the current fragment as the task's
 * callback and redraws the pending state, and onStop detaches it. onAsyncTaskFinished shows the
 * outcome, unlocks the inputs and clears the task so another request can start.
 */
package app.login;

import app.geofence.AppUtils;
import app.geofence.NetworkUtils;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpStatusException;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskCallback;

import java.net.HttpURLConnection;

import theme.CacheCleaner;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;

public class ForgottenPasswordFragment extends Fragment implements TaskCallback {
    /**
     * Null means no request has been started or the last one reported back. Otherwise it may still
     * be running, or it may have finished while no callback was attached.
     */
    private static SolaceApiTask currentTask;
    private static final int errorColor = Color.parseColor("#FF0000");
    private static final int successColor = Color.parseColor("#00FF00");
    private static final int pendingColor = Color.parseColor("#FAA727");

    private EditText emailEditText;
    private Button submitButton;
    private TextView errorTextView;

    /**
     * Holds the trimmed address from the latest submit tap.
     */
    private String email;

    /**
     * Captured in onAttach and passed to the task constructor.
     */
    private Context context;

    public ForgottenPasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_forgotten_password, container, false);
        bindViews(view);

        errorTextView.setText("");

        submitButton.setOnClickListener(this::onSubmitClicked);
        emailEditText.setOnFocusChangeListener(this::onEmailFocusChanged);

        return view;
    }


    /**
     * Only an HTTP 400 counts as the server rejecting the address. Any other status, or an
     * exception that is not an HttpStatusException, gets the generic failure message.
     */
    private boolean isInvalidEmailError(Exception e) {
        return e instanceof HttpStatusException && ((HttpStatusException) e).getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets a result that arrives after this point reach the views of this instance.
        if (currentTask != null) {
            currentTask.setCallback(this);
        }

        updateUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // While the fragment is stopped, a finishing task has no callback, so onAsyncTaskFinished
        // does not run and currentTask keeps the finished task.
        if (currentTask != null) {
            currentTask.setCallback(null);
        }
    }

    /*===========================================   Private  Functions ===========================================  */

    private void bindViews(View view) {
        emailEditText = view.findViewById(R.id.editText);
        submitButton = view.findViewById(R.id.button);
        errorTextView = view.findViewById(R.id.errorTextView);
    }

    /**
     * Focusing the field again removes the previous message.
     */
    private void onEmailFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            errorTextView.setText("");
        }
    }

    private void onSubmitClicked(View view) {
        email = emailEditText.getText().toString().trim();

        boolean canSubmit = false;
        // The empty case is checked before the format so the user gets a distinct message.
        if (email.isEmpty()) {
            errorTextView.setTextColor(errorColor);
            errorTextView.setText("You must enter your email");
        } else {
            if (AppUtils.isValidEmail(email)) {
                canSubmit = true;
            } else {
                errorTextView.setTextColor(errorColor);
                errorTextView.setText("Email is invalid");
            }
        }

        if (canSubmit) {
            if (NetworkUtils.isConnected(getContext())) {
                // Repeat taps during a running request are ignored. A finished task whose result
                // was missed while stopped is not running, so it is replaced.
                if (currentTask == null || !currentTask.isRunning()) {
                    String params = String.format("username=%s", email);
                    currentTask = new SolaceApiTask(context, "link/password-email", params);

                    currentTask.setCallback(this);
                    currentTask.setHttpMethod(HttpTask.HttpMethod.POST);

                    currentTask.execute();
                    // Called after execute so that the locked, pending state reflects the new
                    // task.
                    updateUi();
                }
            } else {
                errorTextView.setTextColor(errorColor);
                errorTextView.setText("No internet connection");
            }
        }
    }

    private void updateUi() {
        // Because onStart also calls this, a result message shown earlier is blanked when the
        // fragment is started again with no running task.
        boolean isRunning = currentTask != null && currentTask.isRunning();
        errorTextView.setTextColor(isRunning ? pendingColor : CacheCleaner.getTextColor());
        errorTextView.setText(isRunning ? "Sending..." : "");

        submitButton.setEnabled(!isRunning);
        emailEditText.setEnabled(!isRunning);
    }

    /*===========================================   Overridden Functions ===========================================  */

    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception e) {
        if (e == null) {
            errorTextView.setTextColor(successColor);
            errorTextView.setText("Email sent!");
        } else {
            errorTextView.setTextColor(errorColor);
            if (isInvalidEmailError(e)) {
                errorTextView.setText("Invalid Email");
            } else {
                errorTextView.setText("Failed to send email");
            }
        }

        submitButton.setEnabled(true);
        emailEditText.setEnabled(true);
        // Dropping the reference lets the next submit build a fresh task.
        currentTask = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
