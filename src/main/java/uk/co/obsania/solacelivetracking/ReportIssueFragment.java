/*
 * Shows a text box whose button posts the typed message as an issue report through SolaceApiTask
 * and toasts the outcome. newInstance sets the tint and also stores it in the arguments. onAttach
 * then reads the tint back and takes the context, so both are ready before onCreateView uses them
 * to load and tint the button icon. The fragment registers itself as the task's callback, so
 * onAsyncTaskFinished runs when the post completes.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;

import app.model.LoginSessionSettings;

import androidx.appcompat.content.res.AppCompatResources;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;

public class ReportIssueFragment extends Fragment implements TaskCallback
{
    private int tintColor;
    private Context context;

    private EditText messageInput;
    private ConstraintLayout buttonLayout;
    private ImageView buttonImage;
    private TextView buttonText;
    private TextView descriptionView;

    private void bindViews(View rootView)
    {
        descriptionView = (TextView) rootView.findViewById(R.id.descriptionText);
        messageInput = (EditText) rootView.findViewById(R.id.messageBody);
        buttonLayout = (ConstraintLayout) rootView.findViewById(R.id.buttonLayout);
        buttonImage = (ImageView) rootView.findViewById(R.id.buttonImage);
        buttonText = (TextView) rootView.findViewById(R.id.buttonText);
    }

    /**
     * The arguments bundle is kept when the system recreates the fragment, while the fields set
     * here are not; onAttach restores tintColor from it.
     */
    public static ReportIssueFragment newInstance(Context context, int tintColor)
    {
        ReportIssueFragment fragment = new ReportIssueFragment();
        fragment.setContext(context);
        fragment.setTintColor(tintColor);
        Bundle args = new Bundle();
        args.putInt("tintColor", tintColor);
        fragment.setArguments(args);

        return fragment;
    }

    private void onSendClicked(View button)
    {
        // Only an empty box is refused with a toast; whitespace-only text has a length above zero
        // and is sent.
        if (messageInput.getText().length() < 1) {
            Toast.makeText(context, "Cannot send empty text.", Toast.LENGTH_SHORT).show();
        } else {
            // Sending needs a session uuid; without one the click does nothing and shows nothing.
            if (LoginSessionSettings.getSessionUuid() != null) {
                String id = "YOUR_PLATFORM_ID";
                String relativePath = "issue/send";
                // The request body holds the single form field platformId, while the typed message
                // is passed separately as the post text.
                String body = String.format("platformId=%s", id);
                SolaceApiTask task = SolaceApiTask.postText(context, relativePath, body, messageInput.getText().toString());
                task.setCallback(this);
                task.execute();
            }
        }
    }

    @Override
    public void onAsyncTaskFinished(CallbackTask callbackTask, Exception error)
    {
        String message;
        // Any non-null error gives the failure toast, whatever its kind.
        if (error != null) {
            message = "Couldn't report issue";
        } else {
            message = "Report successfully sent.";
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_support_page_for_report, container, false);

        bindViews(rootView);

        descriptionView.setText(getString(R.string.page4_main_desc));
        buttonText.setText(getString(R.string.page4_button_title));
        buttonImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.support_growth));
        // tintColor is a colour resource id, turned into a colour value here before it is used as
        // the filter.
        buttonImage.setColorFilter(getResources().getColor(this.tintColor));

        buttonLayout.setOnClickListener(clickedView -> this.onSendClicked(clickedView));

        return rootView;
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
        // Reads the tint from the arguments set in newInstance, so the value is still there after
        // the fragment is recreated.
        this.tintColor = getArguments().getInt("tintColor");
    }
}
