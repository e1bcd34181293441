/*
 * Extends the login page client so that, after its session URL handling, the loading indicator is
 * hidden once the page reports full progress.
 */
package uk.co.obsania.solacelivetracking;

import android.webkit.WebView;

class LoadingWebViewClient extends SsoWebViewFragment.SessionWebViewClient {

    final SsoWebViewFragment fragment;

    LoadingWebViewClient(SsoWebViewFragment fragment) {
        // SessionWebViewClient is an inner class, so its constructor needs the enclosing fragment,
        // which this qualified super call supplies.
        fragment.super();

        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (fragment.webView.getProgress() == 100) {
            fragment.loadingView.setVisibility(android.view.View.GONE);
        }
    }
}
