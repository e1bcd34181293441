/*
 * Starts paging when a NestedScrollView reaches its bottom: subclasses implement loadPage to fetch
 * the page named by the key and parameter given at construction. When there is no next key,
 * reaching the bottom hides the progress bar instead.
 */
package app.geofence;

import android.view.View;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;

public abstract class ScrollLoadListener implements NestedScrollView.OnScrollChangeListener
{
    private ProgressBar progressBar;
    private String nextPageKey;
    private String pageParam;

    public ScrollLoadListener(String nextPageKey,String pageParam, ProgressBar progressBar)
    {
        this.progressBar = progressBar;
        this.nextPageKey = nextPageKey;
        this.pageParam = pageParam;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        View view = v.getChildAt(0);
        // Reached the bottom of the scrollable content
        if(scrollY == (view.getMeasuredHeight() - v.getMeasuredHeight()))
        {
            if(nextPageKey != null)
            {
                loadPage(nextPageKey, pageParam);
            }
            else
            {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public abstract void loadPage(String nextPageKey, String paramName);
}
