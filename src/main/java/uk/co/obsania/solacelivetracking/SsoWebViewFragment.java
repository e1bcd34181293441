/*
 * Runs the server login page in a WebView and reports the outcome through LoginCallback.
 * onCreateView picks the plain login URL, or the SAML login URL when an "issuer" argument is
 * given, and loads it with JavaScript and DOM storage enabled. SessionWebViewClient checks each
 * finished page for the app's session URL. It extracts the access and refresh tokens and reads the
 * user ID from the access token's claims. Back presses are intercepted in onCreate so that the
 * first one hides the view.
 */
package uk.co.obsania.solacelivetracking;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.jalverex.android.view.LoadingView;

import com.auth0.android.jwt.DecodeException;
import com.auth0.android.jwt.JWT;

public class SsoWebViewFragment extends Fragment {

    /**
     * Package-visible so LoadingWebViewClient can check the page progress and hide the loading
     * view.
     */
    WebView webView;
    LoadingView loadingView;

    /**
     * Null when the no-argument constructor is used. Every call through it in SessionWebViewClient
     * checks for null first.
     */
    private LoginCallback callback;
    private View rootView;

    public SsoWebViewFragment(LoginCallback callback) {
        this.callback = callback;
    }

    public SsoWebViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first back press only hides this fragment's view; the callback then disables itself,
        // so the next back press pops the fragment. The callback is tied to this fragment's
        // lifecycle, so it is removed with it.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                setRootVisible(false);
                setEnabled(false);
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    public interface LoginCallback {
        void onLoginSuccess(String userId, String accessToken, String refreshToken);

        void onLoginError(String errorMessage);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        loadingView = rootView.findViewById(R.id.loadingView);

        webView = rootView.findViewById(R.id.webview);
        webView.setWebViewClient(new LoadingWebViewClient(this));

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        String issuer = null;

        if (getArguments() != null) {
            issuer = getArguments().getString("issuer");
        }

        String url = "https://" + ServerConfig.host + "/login?callback=true";

        // An empty issuer is treated like a missing one and keeps the plain login URL.
        if (issuer != null && !issuer.isEmpty()) {

            url = "https://" + ServerConfig.host + "/sso/saml/login?issuer=" + issuer + "&callback=true";
        }

        Log.d("com.solacesecure.SolaceSecure.SSOWebviewFragment", "onCreateView: " + url);

        webView.loadUrl(url);

        return rootView;
    }

    /**
     * INVISIBLE hides the page but keeps its layout space. The null check covers calls made before
     * onCreateView has inflated the view.
     */
    public void setRootVisible(boolean isEnable) {
        if (rootView != null) {
            rootView.setVisibility(isEnable ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        }
    }

    /**
     * An inner class, so it can reach the fragment's callback. Subclasses have to be created with
     * an enclosing fragment.
     */
    public class SessionWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String callbackUrl = "solacesecure://session";

            // The login page finally redirects to the app's session URL carrying the tokens or an error
            if (url.contains(callbackUrl)) {

                // Example: for ...?accessToken=AAA&refreshToken=BBB&x=1, the access token is the
                // text between "accessToken=" and "&refreshToken=", which gives AAA. The refresh
                // token is the text after "&refreshToken=" up to the next &, which gives BBB. This
                // relies on accessToken appearing before refreshToken.
                if (url.contains("accessToken=") && url.contains("refreshToken=") && !url.contains("error=")) {
                    String accessToken = url.substring(url.indexOf("accessToken="), url.indexOf("&refreshToken="));
                    accessToken = accessToken.replace("accessToken=", "");
                    String refreshToken = url.substring(url.indexOf("&refreshToken="));
                    refreshToken = refreshToken.replace("&refreshToken=", "");
                    String[] splitString = refreshToken.split("&");
                    refreshToken = splitString[0];
                    try {
                        JWT token = new JWT(accessToken);

                        // The user ID comes from the token's UserId claim. An access token that
                        // cannot be decoded as a JWT reports an error instead.
                        String userid = token.getClaim("UserId").asString();
                        if (callback != null) {
                            callback.onLoginSuccess(userid, accessToken, refreshToken);
                        }
                    } catch (DecodeException e) {
                        if (callback == null) {
                            return;
                        }
                        callback.onLoginError("Unable to exchange auth code token.");
                    }
                } else if (url.contains("token=") && url.contains("error=")) {
                    if (callback == null) {
                        return;
                    }
                    callback.onLoginError("Unable to login: Please contact support.");

                } else if (url.contains("error=")) {
                    if (callback == null) {
                        return;
                    }
                    callback.onLoginError("Unable to login: Please contact support");
                }
            }
        }
    }
}
