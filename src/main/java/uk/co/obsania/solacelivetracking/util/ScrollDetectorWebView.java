/*
 * WebView that calls a registered callback when a scroll leaves the bottom of the view within 10
 * pixels of the end of the content. The display density is read once at construction and used to
 * scale the content height so it can be compared with scroll offsets in pixels. The check runs on
 * every scroll change, before the superclass handles it.
 */
package uk.co.obsania.solacelivetracking.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.WebView;

public class ScrollDetectorWebView extends WebView {
    public interface ScrollCallback {
        void onScrolledToBottom();
    }

    private ScrollCallback scrollCallback = null;
    private float density;

    public ScrollDetectorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readDisplayDensity();
    }

    private void readDisplayDensity() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        density = displayMetrics.density;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Example: content height 1000 at density 2.5 gives 2500; with scrollY 1800 and height 695
        // the gap is 5, which triggers the callback.
        int webViewContentHeight = (int) Math.floor(getContentHeight() * density);
        int webviewDiff = webViewContentHeight - (getScrollY() + getHeight());
        // The callback fires on every scroll change inside this zone, not once per arrival.
        if (webviewDiff <= 10) {
            if (scrollCallback != null) {
                scrollCallback.onScrolledToBottom();
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }
}
