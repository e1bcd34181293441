package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Abstract fragment base class which colours the status bar from the header background while shown.
 */
public abstract class StatusBarColorFragment<T> extends BaseSearchFragment<T>
{
    /**
     * Status bar colour in effect before onResume. Null means there is nothing to restore.
     */
    private Integer savedStatusBarColor = null;

    @Override
    public void onPause()
    {
        super.onPause();
        if (this.savedStatusBarColor != null) {
            Window window = this.getActivity().getWindow();
            // setStatusBarColor only takes effect while this window flag is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.savedStatusBarColor);
        }
        // Cleared so that a second onPause without an onResume in between does not restore an old
        // colour again.
        this.savedStatusBarColor = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Window window = this.getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // save the previous colour so that we can restore it when done
        this.savedStatusBarColor = window.getStatusBarColor();
        // set the status bar colour from the background of the header layout.
        final int defaultColour = ContextCompat.getColor(this.getActivity(), R.color.colorPrimary);
        Drawable headerBackground = this.headerLayout.getBackground();
        // Only a plain ColorDrawable has one colour. Gradients, images or no background fall back
        // to colorPrimary.
        int colour = (headerBackground instanceof ColorDrawable) ? ((ColorDrawable) headerBackground).getColor() : defaultColour;
        String hexColour = AppUtils.formatHexColour(colour);
        window.setStatusBarColor(AppUtils.parseHexColour(hexColour));
    }
}
