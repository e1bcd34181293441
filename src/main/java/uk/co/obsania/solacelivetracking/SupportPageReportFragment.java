/*
 * Support page where the user types an issue report and sends it as text to the server's
 * issue/send path through a SolaceApiTask. newInstance and onAttach handle the colour and context
 * the same way as the email page. The send button checks the text and the login session, then
 * starts the task with this fragment as callback. onAsyncTaskFinished shows a toast for success or
 * failure.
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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.jalverex.android.task.AbstractAsyncTask;
import com.jalverex.android.task.AsyncTaskCallback;

import java.util.UUID;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;

public class SupportPageReportFragment extends Fragment implements AsyncTaskCallback
{
    private TextView descriptionText;
    private EditText messageBody;
    private ConstraintLayout buttonLayout;
    private ImageView buttonImage;
    private TextView buttonText;

    private int mColorInt;
    private Context mContext;

    public SupportPageReportFragment(){}

    /**
     * Use this factory method. It keeps the colour in the fragment arguments, from which onAttach
     * sets mColorInt, with mContext, when the fragment is recreated; onCreateView needs both.
     */
    public static SupportPageReportFragment newInstance(Context context, int colorInt)
    {
        SupportPageReportFragment fragment = new SupportPageReportFragment();
        fragment.setContext(context);
        fragment.setColorInt(colorInt);
        Bundle args = new Bundle();
        args.putInt("colorInt", colorInt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContext = context;
        // As in the email page, getArguments() is null unless the fragment came from newInstance.
        mColorInt = getArguments().getInt("colorInt");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_support_page_for_report, container, false);
        connectIds(rootView);

        descriptionText.setText(getString(R.string.page4_main_desc));
        buttonText.setText(getString(R.string.page4_button_title));
        buttonImage.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.support_growth));
        // mColorInt is a colour resource id, resolved through getResources().getColor.
        buttonImage.setColorFilter(getResources().getColor(mColorInt));

        buttonLayout.setOnClickListener((v) -> { sendReport(v); });

        return rootView;
    }

    private void connectIds(View rootView)
    {
        descriptionText = rootView.findViewById(R.id.descriptionText);
        messageBody     = rootView.findViewById(R.id.messageBody);
        buttonLayout    = rootView.findViewById(R.id.buttonLayout);
        buttonImage     = rootView.findViewById(R.id.buttonImage);
        buttonText      = rootView.findViewById(R.id.buttonText);
    }

    private void sendReport(View view)
    {
        // An empty field gets a toast and sends nothing; text made only of spaces passes this
        // check.
        if (messageBody.getText().length() < 1)
        {
            Toast.makeText(mContext, "Cannot send empty text.", Toast.LENGTH_SHORT).show();
            return;
        }

        // With no logged-in user id the report is dropped without any message to the user.
        UUID userId = RealmLoginSession.getUserIdAsUUID();
        if (userId != null)
        {
            // The typed text is read at this moment, so edits after the tap don't change the
            // request; the fragment receives the result through onAsyncTaskFinished.
            SolaceApiTask task = SolaceApiTask.postText(mContext, "issue/send", String.format("platformId=%s", "YOUR_PLATFORM_ID"), messageBody.getText().toString());
            task.setCallback(this);
            task.execute();
        }
    }

    @Override
    public void onAsyncTaskFinished(AbstractAsyncTask asyncTask, Exception ex)
    {
        // A non-null exception from the task means the send failed; null means it completed.
        if (ex != null)
        {
            Toast.makeText(mContext, "Couldn't report issue", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(mContext, "Report successfully sent.", Toast.LENGTH_SHORT).show();
        }
    }

    public void setContext(Context context)
    {
        mContext = context;
    }

    public void setColorInt(int colorInt)
    {
        mColorInt = colorInt;
    }
}
