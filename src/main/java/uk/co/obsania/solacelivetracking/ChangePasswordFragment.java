/*
 * Lets a signed-in user change their password: three text fields are checked on every keystroke,
 * and a valid form enables an update button that posts hashed old and new passwords to the server
 * as a background task. The TextWatcher callback and the task callback both lead into
 * validateForm, which always disables the button first and lets resetUpdateState re-enable it only
 * when the form is valid and no task is running. A static TaskManager holds the running request,
 * so onStart and onStop attach and detach this fragment as its callback, and onStart restores the
 * busy state if a request is still in flight. On success the attached activity, which must
 * implement PasswordChangeListener, is notified.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;
import app.geofence.NetworkUtils;
import app.geofence.PasswordValidator;
import app.geofence.TouchBlockingFragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpStatusException;
import com.jalverex.android.task.HttpTask.HttpMethod;
import com.jalverex.android.task.HttpTask.RawBody;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import theme.CacheCleaner;

import app.model.LoginSessionSettings;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Formatter;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;

public class ChangePasswordFragment extends TouchBlockingFragment implements
        TextWatcher,
        TaskCallback
{
    /**
     * Static, so the task and its state are shared by every instance of this fragment; onCreate
     * replaces it with a new manager each time a fragment instance is created.
     */
    private static TaskManager taskManager;

    private LinearLayout rootLayout;
    private TextView titleView;
    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private Button updateButton;
    private TextView passwordStrengthView;
    private TextView messageView;
    private ProgressBar progressBar;

    private String title;
    /**
     * Set from the host activity in onAttach and cleared in onDetach, so it is null while the
     * fragment is detached, and onAsyncTaskFinished checks it before use.
     */
    private PasswordChangeListener listener = null;

    /**
     * Callback the host activity must implement; onAttach casts the context to it.
     */
    public interface PasswordChangeListener
    {
        void onPasswordUpdated();
    }

    /**
     * Helper method to hide the soft keyboard
     */
    private void hideKeyboard()
    {
        View view = getActivity().getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Used as the root layout's touch listener so that tapping outside the fields dismisses the
     * keyboard; it hides it for the touched view's window token and returns true, which marks the
     * touch as consumed.
     */
    private boolean hideKeyboardOnTouch(View view, MotionEvent event)
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return true;
    }

    private void onUpdateClick(View view)
    {

        updatePassword(view);
    }

    /**
     * Stores the title in the arguments Bundle rather than a field so it survives fragment
     * recreation; onCreate reads it back under the same key.
     */
    public static ChangePasswordFragment newInstance(String title)
    {
        ChangePasswordFragment frag = new ChangePasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.solaceglobal.title", title);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * The fragment itself is the watcher for all three fields, so a change in any one of them
     * re-runs the whole validateForm check.
     */
    private void addTextWatchers()
    {
        oldPasswordField.addTextChangedListener(this);
        newPasswordField.addTextChangedListener(this);
        confirmPasswordField.addTextChangedListener(this);
    }

    /**
     * Builds text such as "MISMATCH: New passwords do not match", with the type word in the given
     * colour and the colon, space and remark in white, then makes the message view visible.
     */
    private void showStatusMessage(String type, int typeColor, String remark)
    {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString statusString = new SpannableString(type);
        statusString.setSpan(new ForegroundColorSpan(typeColor), 0, statusString.length(), 0);
        builder.append(statusString);

        SpannableString remarkString = new SpannableString(": " + remark);
        remarkString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, remarkString.length(), 0);
        builder.append(remarkString);

        messageView.setVisibility(View.VISIBLE);
        messageView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Shows "Password strength: " in white, followed by the enum's toString in the colour chosen
     * by getStrengthColor.
     */
    private void showPasswordStrength(PasswordValidator.PasswordStrength str)
    {
        String strength = str.toString();
        final int color = getStrengthColor(str);

        SpannableStringBuilder b = new SpannableStringBuilder();

        SpannableString ss1 = new SpannableString("Password strength: ");
        ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss1.length(), 0);
        b.append(ss1);

        SpannableString ss2 = new SpannableString(strength);
        ss2.setSpan(new ForegroundColorSpan(color), 0, ss2.length(), 0);
        b.append(ss2);

        passwordStrengthView.setVisibility(View.VISIBLE);
        passwordStrengthView.setText(b, TextView.BufferType.SPANNABLE);
    }

    /**
     * Runs only when no task is running and the network is connected; otherwise a toast explains
     * why nothing happened. The button is disabled and the progress bar shown before the request
     * is built.
     */
    private void updatePassword(View view)
    {
        if (taskManager.hasTask())
        {
            Toast.makeText(getContext(), "Already updating", Toast.LENGTH_SHORT).show();
        }
        else if (NetworkUtils.isConnected(getContext()))
        {
            progressBar.setVisibility(View.VISIBLE);
            updateButton.setEnabled(false);
            updateButton.setAlpha(0.2f);

            SecurePreferencesManager securePreferences = new SecurePreferencesManager(view.getContext());
            securePreferences.getAuthCode();

            // Both passwords are trimmed, matching the trimmed values that validateForm checked.
            String oldPassword = oldPasswordField.getText().toString().trim();
            String newPassword = newPasswordField.getText().toString().trim();

            try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
            {
                // The stored session is the first LoginSessionSettings record; with none, the user
                // is sent to the login screen instead of a request being sent.
                LoginSessionSettings settings = realm.where(LoginSessionSettings.class).findFirst();

                if (settings == null)
                {
                    Launcher.launchLoginScreen(getContext(), true);
                }
                else
                {
                    try
                    {
                        // Each password is sent twice: as the SHA-256 hex of the text, and, in the
                        // legacy fields, as the SHA-256 hex of its 40-character lowercase SHA-1
                        // hex string. The userId field carries the session id.
                        JSONObject json = new JSONObject();
                        json.put("userId", settings.getSessionId());
                        json.put("oldPassword", sha256Hex(oldPassword));
                        json.put("legacyOldPassword", sha256Hex(sha1Hex(oldPassword)));
                        json.put("newPassword", sha256Hex(newPassword));
                        json.put("legacyNewPassword", sha256Hex(sha1Hex(newPassword)));

                        // Starting the task through the shared manager makes hasTask true until it
                        // ends, which blocks a second submit and keeps resetUpdateState from
                        // re-enabling the button.
                        ChangePasswordTask task = new ChangePasswordTask(getContext(), json);
                        taskManager.startTask(task);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (RealmException | RealmFileException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Toast.makeText(getContext(), "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Disables the button first, so every path except the final valid branch leaves it off.
     * Messages are checked in order: new and confirm differ, then new equals old, then the
     * validator's first error.
     */
    private void validateForm()
    {
        updateButton.setEnabled(false);
        updateButton.setAlpha(0.2f);

        String oldPass = oldPasswordField.getText().toString().trim();
        String newPass = newPasswordField.getText().toString().trim();
        String confirmNewPass = confirmPasswordField.getText().toString().trim();

        // The validator runs on every change, even when the new password is empty, but its
        // strength is shown only for a non-empty value.
        PasswordValidator validator = new PasswordValidator(newPass);
        PasswordValidator.PasswordReport report = validator.checkPassword();

        // Notify user of password strength
        if (!newPass.isEmpty())
        {
            showPasswordStrength(report.getStrength());
        }
        else
        {
            passwordStrengthView.setVisibility(View.INVISIBLE);
        }

        // Update messageView with various errors dependent on state of each field
        if (!oldPass.isEmpty() && !newPass.isEmpty() && !confirmNewPass.isEmpty())
        {
            boolean isPasswordMismatch = !newPass.equals(confirmNewPass);
            boolean newPassMatchOldPass = newPass.equals(oldPass);

            if (isPasswordMismatch)
            {
                showStatusMessage("MISMATCH", Color.RED, "New passwords do not match");
            }
            else if (newPassMatchOldPass)
            {
                showStatusMessage("INVALID", Color.RED, "Your new password can not equal your old password");
            }
            else if (!report.isValid())
            {
                // Only the first error from the report is shown, so the user sees one problem at a
                // time.
                showStatusMessage("PASSWORD", Color.RED, report.getErrors()[0]);
            }
            else
            {
                resetUpdateState();
            }
        }
        else
        {
            // These flags are true when the raw, untrimmed text is non-empty. Reaching this branch
            // means at least one trimmed field is empty, so all three being true means some field
            // holds only spaces, e.g. old "abc", new "   ", confirm "x".
            boolean oldPasswordIsWhitespace = oldPasswordField.getText().toString().length() > 0;
            boolean newPasswordIsWhitespace = newPasswordField.getText().toString().length() > 0;
            boolean confirmPasswordIsWhitepsace = confirmPasswordField.getText().toString().length() > 0;

            if (oldPasswordIsWhitespace && newPasswordIsWhitespace && confirmPasswordIsWhitepsace)
            {
                showStatusMessage("INCOMPLETE", Color.RED, "One of the fields is whitespace");
            }
            else
            {
                messageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Re-enables the button and hides the message only when no request is running; while one is,
     * the button stays disabled and onAsyncTaskFinished calls validateForm again once it ends.
     */
    private void resetUpdateState()
    {
        if (!taskManager.hasTask())
        {
            messageView.setVisibility(View.INVISIBLE);
            updateButton.setEnabled(true);
            updateButton.setAlpha(1.0f); // set to default
        }

    }

    /**
     * Maps each strength level to a display colour, from red for VERY_WEAK through orange and
     * yellow to green for STRONG; an enum value not listed here throws.
     */
    private int getStrengthColor(PasswordValidator.PasswordStrength strength)
    {
        switch (strength)
        {
            case VERY_WEAK:
                return Color.RED;
            case WEAK:
                return Color.parseColor("#ff9900");
            case MODERATE:
                return Color.parseColor("#FFA726");
            case AVERAGE:
                return Color.YELLOW;
            case GOOD:
                return Color.parseColor("#66ff66");
            case STRONG:
                return Color.GREEN;
            default:
                throw new UnsupportedOperationException("Enum str not supported");
        }
    }

    private void bindViews(View view)
    {
        rootLayout = view.findViewById(R.id.linearLayout);
        titleView = view.findViewById(R.id.titleTextView);
        oldPasswordField = view.findViewById(R.id.oldPasswordEditText);
        newPasswordField = view.findViewById(R.id.newPasswordEditText);
        confirmPasswordField = view.findViewById(R.id.confirmNewPasswordEditText);
        updateButton = view.findViewById(R.id.updateButton);
        passwordStrengthView = view.findViewById(R.id.passwordStrengthTextView);
        messageView = view.findViewById(R.id.messageTextView);
        progressBar = view.findViewById(R.id.progressBar);
    }

    @Override
    public void onAttach(Context context)
    {
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        super.onAttach(context);

        listener = (PasswordChangeListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The manager is built from this fragment's context on each creation and assigned to the
        // static field.
        taskManager = new TaskManager(getContext());

        // Handle incoming arguments
        if (getArguments() != null)
        {
            title = getArguments().getString("com.solaceglobal.title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        bindViews(view);

        rootLayout.setOnTouchListener((v,event) -> hideKeyboardOnTouch(v,event));

        // TextWatcher on edittexts to monitor password validation
        addTextWatchers();

        // A blank title hides the title view but keeps its space, since INVISIBLE rather than GONE
        // is used.
        if (!AppUtils.isBlank(title))
        {
            titleView.setText(title);
        }
        else
        {
            titleView.setVisibility(View.INVISIBLE);
        }

        updateButton.setOnClickListener((view1) -> onUpdateClick(view1));

        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Sets the status bar to the blueDark colour while this screen is visible; onStop sets it
        // to the colour from CacheCleaner.getStatusBarColour.
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(AppUtils.parseHexColour(AppUtils.formatHexColour(ContextCompat.getColor(getContext(), R.color.blueDark))));

        validateForm(); // when screen switches, will update button

        // The callback is attached after validateForm; then, if a request started earlier is still
        // running, the progress bar and disabled button are restored.
        taskManager.setCallback(this);
        if (taskManager.hasTask())
        {
            progressBar.setVisibility(View.VISIBLE);
            updateButton.setEnabled(false);
            updateButton.setAlpha(0.2f);
        }
        else
        {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(AppUtils.parseHexColour(AppUtils.formatHexColour(CacheCleaner.getStatusBarColour())));

        // Detaching the callback keeps a finishing task from touching this fragment's views while
        // it is stopped.
        taskManager.setCallback(null);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        validateForm();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    /**
     * Called when the change-password task ends. validateForm re-evaluates the fields so the
     * button is enabled again if the form is still valid. An HTTP 400 status is reported as a
     * wrong old password; any other error gets a generic failure toast.
     */
    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception e)
    {
        progressBar.setVisibility(View.INVISIBLE);

        validateForm();

        if (e != null)
        {
            if (e instanceof HttpStatusException &&
                    ((HttpStatusException) e).getStatusCode() == 400)
            {
                Toast.makeText(getContext(), "You old password was incorrect", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(getContext(), "Failed to update password", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(getContext(), "Password updated!", Toast.LENGTH_SHORT).show();

            // On success the host activity is told; a detached fragment has a null listener and
            // skips this.
            if (listener != null)
            {
                listener.onPasswordUpdated();
            }
        }
    }

    /**
     * Posts the JSON body as raw "application/json" bytes to the "user/changePassword" endpoint.
     * Both read methods are empty, so the response content is ignored and only whether the task
     * ended with an exception matters.
     */
    private static class ChangePasswordTask extends JsonApiAsyncTask
    {
        public ChangePasswordTask(Context ctx, JSONObject json)
        {
            super(ctx, "user/changePassword", "");

            setHttpMethod(HttpMethod.POST);
            setHttpBody(new RawBody(SolaceApiTask.jsonAsBytes(json), "application/json"));
        }

        @Override
        protected void readInputStream(HttpsURLConnection connection, InputStream inputStream) { }

        @Override
        protected void readJson(JSONObject json) { }
    }

    /**
     * Hashes the UTF-8 bytes of the text with SHA-1 and returns lowercase hex, two digits per
     * byte, so the 20-byte digest becomes 40 characters; any exception is printed and null is
     * returned.
     */
    private String sha1Hex(String password)
    {
        String sha1 = null;
        try
        {
            MessageDigest msdDigest = MessageDigest.getInstance("SHA-1");
            msdDigest.reset();
            msdDigest.update(password.getBytes(StandardCharsets.UTF_8));
            byte[] sha1hash = msdDigest.digest();

            StringBuilder sb = new StringBuilder(2 * sha1hash.length);
            Formatter formatter = new Formatter(sb);
            for (byte b : sha1hash)
            {
                // "%02x" on a byte prints its unsigned value padded to two digits, e.g. 10 becomes
                // "0a" and -1 becomes "ff".
                formatter.format("%02x", b);
            }
            formatter.close();

            sha1 = sb.toString();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return sha1;
    }

    /**
     * Same hex encoding as sha1Hex but with SHA-256, giving 64 characters for the 32-byte digest;
     * any exception is printed and null is returned.
     */
    private static String sha256Hex(String password)
    {
        String sha1 = null;
        try
        {
            MessageDigest msdDigest = MessageDigest.getInstance("SHA-256");
            msdDigest.reset();
            msdDigest.update(password.getBytes(StandardCharsets.UTF_8));
            byte[] sha1hash = msdDigest.digest();

            StringBuilder sb = new StringBuilder(2 * sha1hash.length);
            Formatter formatter = new Formatter(sb);
            for (byte b : sha1hash)
            {
                formatter.format("%02x", b);
            }
            formatter.close();

            sha1 = sb.toString();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return sha1;
    }

}
