/*
 * Shows a web page whose address comes from the fragment arguments. newInstance stores the url,
 * onCreate reads it back, onCreateView finds the WebView and loading view, and onStart sets up the
 * client and settings and loads the page, hiding the loading view when loading ends.
 */
package uk.co.obsania.solacelivetracking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.jalverex.android.view.LoadingView;

/**
 * Loads a page into a WebView
 */
public class WebViewFragment extends Fragment {

    private WebView webView;
    private String url;

    private LoadingView loadingView;

    public WebViewFragment() {
    }

    private String toHttps(String url) {
        if (url.contains("http://"))
            return url.replace("http://", "https://");
        return url;
    }

    /**
     * Create a new instance of the {@link WebViewFragment} which loads the provided url
     *
     * @param url the url to load
     */
    public static WebViewFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("com.solaceglobal.url", url);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /********************************
     * Lifecycle
     *******************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("com.solaceglobal.url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = view.findViewById(R.id.webView);

        loadingView = view.findViewById(R.id.loadingView);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a url nothing is loaded and the loading view stays visible.
        if (url != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // The loading view is hidden only when the reported progress has reached 100.
                    if (webView.getProgress() == 100) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });

            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);

            // onStart runs each time the fragment starts, so the page is loaded again on every
            // start.
            webView.loadUrl(toHttps(url));
        }
    }
}
