/*
 * Support page with a description and one button. A tap sends the session user id and the platform
 * to the webinar/token endpoint through SupportTokenTask. The task reads the whole response body
 * and strips double quotes. onAsyncTaskFinished opens the result as a URL in a view intent, but
 * only when the task had no error, returned a token and the fragment is still added.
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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.jalverex.android.task.ApiReadException;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;

import androidx.appcompat.content.res.AppCompatResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import app.model.LoginSessionSettings;

import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;

public class SupportFragment extends Fragment implements TaskCallback {

    private Context context;
    /**
     * Filled in onCreateView from the session UUID. Without a session it stays null, and
     * String.format then writes the text "null" into the request.
     */
    private String userId;

    private TextView descriptionText;
    private ConstraintLayout buttonLayout;
    private ImageView buttonImage;
    private TextView buttonText;

    /**
     * context is set through newInstance or setContext, and again in onAttach.
     */
    public static SupportFragment newInstance(Context context) {
        SupportFragment f = new SupportFragment();
        f.setContext(context);
        return f;
    }

    public SupportFragment() {
        // Required empty public constructor
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Always replaces the context passed to newInstance or setContext with the attach context.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support_page, container, false);
        this.bindViews(view);

        this.descriptionText.setText(this.getString(R.string.page3_main_desc));
        this.buttonText.setText(this.getString(R.string.page3_button_title));
        this.buttonImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.support_play));
        // Tints the play icon black.
        this.buttonImage.setColorFilter(this.getResources().getColor(R.color.black));

        // Add an onclick event
        this.buttonLayout.setOnClickListener(v -> requestToken(v));

        UUID userId = LoginSessionSettings.getSessionUuid();
        if (userId != null) {
            this.userId = userId.toString();
        }

        return view;
    }

    private void bindViews(View view) {
        descriptionText = (TextView) view.findViewById(R.id.descriptionText);
        buttonLayout = (ConstraintLayout) view.findViewById(R.id.buttonLayout);
        buttonImage = (ImageView) view.findViewById(R.id.buttonImage);
        buttonText = (TextView) view.findViewById(R.id.buttonText);
    }

    private void requestToken(View view) {
        // A user id of 42 gives the parameter string "userId=42&platform=android".
        String params = String.format("userId=%s&platform=android", this.userId);
        SupportTokenTask t = new SupportTokenTask(this.context, "webinar/token", params);
        // The fragment is the callback, so onAsyncTaskFinished below receives the result.
        t.setCallback(this);
        t.execute();
    }

    @Override
    public void onAsyncTaskFinished(CallbackTask callbackTask, Exception e) {
        // Only SupportTokenTask results are handled, and only while the page is still shown. Its
        // token is used directly as the URL to view.
        if (callbackTask instanceof SupportTokenTask && isAdded()) {
            SupportTokenTask t = (SupportTokenTask) callbackTask;
            if (e != null || t.token == null) {
                return;
            }
            String url = t.token;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    private static class SupportTokenTask extends SolaceApiTask {

        private String token;

        public SupportTokenTask(Context context, String restPath, String params) {
            // The base task is built with the stored auth code read through
            // SecurePreferencesManager, plus the REST path and parameters.
            super(new SecurePreferencesManager(context).getAuthCode(), restPath, params);
        }

        @Override
        protected void readInputStream(HttpsURLConnection c, InputStream is)
                throws ApiReadException, IOException {
            // The base class reads first; the remaining body is then read here from the same
            // stream.
            super.readInputStream(c, is);
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so a body on several lines is joined with no
                // separator.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                // Remove the quotations
                token = sb.toString().replace("\"", "");
            }
        }
    }
}
