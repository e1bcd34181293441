/*
 * A DialogFragment that holds a set of tracking intervals in seconds and a host callback for
 * reporting a chosen interval or a cancel. The callback is set while the fragment is attached and
 * cleared on detach.
 */
package uk.co.obsania.solacelivetracking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.util.Utilities;

public class StartTrackingDialog extends DialogFragment
{
    /**
     * Implemented by the hosting context; onAttach casts the context to this type.
     */
    public interface TrackingDialogCallback
    {
        void startTrackingDialogCancelled();
        void startTrackingDialogSelectedInterval(int seconds);
    }

    private static final int     CONTINUOUS = 0;
    private static final int    SECONDS_30 = 30;
    private static final int    MINUTES_1  = 60;
    private static final int    MINUTES_5  = 5 * MINUTES_1;
    private static final int    MINUTES_10 = 10 * MINUTES_1;
    private static final int    MINUTES_30 = 30 * MINUTES_1;
    private static final int    MINUTES_60 = 60 * MINUTES_1;

    /**
     * Holds 60, 300, 600, 1800 and 3600 seconds; getTitles turns each into one label, in this
     * order.
     */
    private static final int[] TRACKING_SECONDS = {
            MINUTES_1,
            MINUTES_5,
            MINUTES_10,
            MINUTES_30,
            MINUTES_60,
    };

    private TrackingDialogCallback mCallback = null;
    /**
     * Starts at CONTINUOUS, which is 0, so it points at the first entry.
     */
    private int selectedIndex = CONTINUOUS;

    @NonNull
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        return alertDialog;
    }

    private String[] getTitles()
    {
        ArrayList<String> items = new ArrayList<>();
        for (int seconds : TRACKING_SECONDS)
        {
            // A value of 0 gets the fixed label "Continuous"; any other value goes through
            // Utilities.secondsToString.
            if (seconds == CONTINUOUS)
            {
                items.add("Continuous");
            }
            else
            {
                items.add(Utilities.secondsToString(seconds));
            }
        }

        return items.toArray(new String[0]);
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement TrackingDialogCallback.
        mCallback = (TrackingDialogCallback)context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mCallback = null;
    }
}
