/*
 * Shows a support page whose button sends an API request for a webinar token with the current user
 * id, then opens a fixed link with ACTION_VIEW when the task finishes. onCreateView reads the user
 * id once, loadVideo starts the task with this fragment as the callback, and onAsyncTaskFinished
 * opens the link. The inner task reads the response body into a string, but that body does not
 * change which link is opened.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.jalverex.android.task.AbstractAsyncTask;
import com.jalverex.android.task.ApiAsyncTaskException;
import com.jalverex.android.task.AsyncTaskCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;

public class SupportPageWebinarFragment extends Fragment implements AsyncTaskCallback {

    private ConstraintLayout buttonLayout;
    private TextView descriptionText, buttonText;
    private ImageView buttonImage;
    private Context mContext;

    public static SupportPageWebinarFragment newInstance(Context context) {
        SupportPageWebinarFragment supportPageWebinarFragment = new SupportPageWebinarFragment();
        supportPageWebinarFragment.setContext(context);
        return supportPageWebinarFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support_page, container, false);
        connectIds(view);

        descriptionText.setText(getString(R.string.page3_main_desc));
        buttonText.setText(getString(R.string.page3_button_title));
        buttonImage.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.support_play));
        // The icon is tinted with a fixed black resource rather than a color passed in by the
        // caller.
        buttonImage.setColorFilter(this.getResources().getColor(R.color.black));
        buttonLayout.setOnClickListener(this::loadVideo);

        // If no user id is stored, mUserId stays null and the request query becomes "userId=null".
        UUID userId = RealmLoginSession.getUserIdAsUUID();
        if (userId != null) {
            mUserId = userId.toString();
        }

        return view;
    }

    private String mUserId;

    private void connectIds(View view) {
        descriptionText = view.findViewById(R.id.descriptionText);
        buttonLayout = view.findViewById(R.id.buttonLayout);
        buttonImage = view.findViewById(R.id.buttonImage);
        buttonText = view.findViewById(R.id.buttonText);
    }

    private void loadVideo(View view) {
        // Each click starts a new task, and the button is not disabled meanwhile, so repeated
        // clicks send repeated requests and can open the link more than once.
        WebnarAsyncTask task = new WebnarAsyncTask(mContext,
                "webinar/token",
                String.format("userId=%s", mUserId));
        task.setCallback(this);
        task.execute();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void onAsyncTaskFinished(AbstractAsyncTask task, Exception exception) {
        // This runs for any outcome, since exception is not checked, but opens nothing once the
        // user has left the page. The link is a fixed string, not read from the response.
        if (task instanceof WebnarAsyncTask && isAdded()) {
            String url = "https://drive.google.com/open?id=1SLbAdwFBns6QZmAfg7fSCXDV-TfqSSXI";

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * The authorization code is read from shared preferences once, when the task is constructed.
     */
    private static class WebnarAsyncTask extends SolaceApiTask {

        public WebnarAsyncTask(Context context, String subPath, String httpQuery) {
            super(new SharedPreferencesManager(context).loadAuthCode(), subPath, httpQuery);
        }

        private String urlString;

        @Override
        protected void readInputStream(HttpsURLConnection urlConnection, InputStream inputStream) throws IOException, ApiAsyncTaskException {
            // The base class processes the connection and stream first, and only then does this
            // method read from the stream.
            super.readInputStream(urlConnection, inputStream);

            // try-with-resources closes the reader and, through it, inputStream. readLine strips
            // line breaks, so the collected body is joined without them.
            try (BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
                StringBuilder responseStrBuilder = new StringBuilder();
                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);

                urlString = "https://drive.google.com/open?id=1SLbAdwFBns6QZmAfg7fSCXDV-TfqSSXI";
            }
        }
    }
}
