/*
 * Shows a server-built report for one country in a WebView, behind a loading view that is hidden
 * once the page is done. The two-argument constructor reads the session id and country name from
 * Realm and puts the country and user ids into the arguments. onCreate reads them back when the
 * framework has rebuilt the fragment. onCreateView sets up the views and then queues a callback
 * with the token manager before starting a refresh. On success, the callback builds an https URL
 * with a bearer header and loads it.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalverex.android.view.LoadingView;

import io.realm.Realm;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import app.model.Country2;
import app.model.LoginSessionSettings;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import uk.co.obsania.solacelivetracking.api.TokenManager;

public class CountryReportFragment extends Fragment {

    private Context context;
    private String  countryId;

    private String userId;
    private String countryName;

    /**
     * The framework uses this constructor when it recreates the fragment, so context and ids start
     * null here and onCreate fills them from the arguments.
     */
    public CountryReportFragment() {
    }

    public CountryReportFragment(Context context, String countryId) {
        this.context = context;
        this.countryId = countryId;
        // Try-with-resources closes the Realm instance at the end of the block, so the needed
        // values are read out as strings inside it.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {

            LoginSessionSettings sessionSettings = realm.where(LoginSessionSettings.class).findFirst();
            if (sessionSettings != null) {
                this.userId = sessionSettings.getSessionId();
            } else {
                // Without a session row the login screen is launched but construction goes on, so
                // userId stays null in the arguments and in the report query.
                Launcher.launchLoginScreen(context, true);
            }

            Country2 country = realm.where(Country2.class).equalTo("countryId", countryId).findFirst();
            if (country != null) {
                this.countryName = country.getCountryName();
            }
        }
        // Storing the ids as arguments lets them outlive recreation, which the fields alone would
        // not.
        Bundle args = new Bundle();
        args.putString("countryId", countryId);
        args.putString("userId", this.userId);
        setArguments(args);
    }

    private LoadingView loadingView;
    private WebView     webView;

    /**
     * On error, a log line is written, the loading view is hidden, a message is shown and nothing is loaded.
     */
    private void onTokenRefreshed(Exception error) {
        if (error != null) {
            Log.e("Country Report", "Unable to refresh token");
            loadingView.setVisibility(View.GONE);
            Toast.makeText(context, "Unable to load country report", Toast.LENGTH_LONG).show();
        } else {
            try {
                // Runs only after the queued refresh has reported success, and needs webView,
                // which onCreateView assigns before it queues this callback.
                loadReport();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }



    private void loadReport() throws URISyntaxException {
        HashMap<String, String> headers = new HashMap<String,String>();
        // The auth code is read at load time, after the refresh, rather than being kept in a
        // field.
        headers.put("Authorization", "Bearer "+(new SecurePreferencesManager(context).getAuthCode()));
        headers.put("Content-Type", "text/html");

        String query = String.format("countryId=%s&userId=%s",this.countryId, this.userId);
        URI uri = new URI("https", ServerConfig.host, "/api/country/report",query, null);

        webView.loadUrl(uri.toString(), headers);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null context means the no-argument constructor was used, so the ids must come from the
        // arguments set by the other constructor.
        if (context == null) {
            context = getContext();
            countryId = getArguments().getString("countryId");
            userId = getArguments().getString("userId");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        this.loadingView = view.findViewById(R.id.loadingView);

        this.loadingView.setTextView("Loading country report...");
        this.webView = view.findViewById(R.id.webview);

        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading view is hidden only when the WebView reports full progress, not on
                // every finish callback.
                if (webView.getProgress() == 100) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
        TokenManager tokenManager = TokenManager.getInstance(this.getContext());
        // The callback is queued before the refresh starts, so the refresh result reaches it.
        tokenManager.addToQueue((error) -> this.onTokenRefreshed(error));
        tokenManager.runTokenRefresh();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
