/*
 * Dialog in which the user picks whether location updates go by distance or by time, and at which
 * interval. The segment control picks the mode, and each change puts a new
 * TrackingIntervalFragment into the frame layout with that mode's description, prefix and labels.
 * The child reports the spinner position back through onIntervalSelected, which is stored as
 * selectedIndex. Start looks that index up in the matching interval array and passes the value to
 * the listener in metres or seconds. The listener comes from newInstance or, failing that, from
 * the parent fragment or host context in onAttach.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalverex.android.segmentControl.SegmentControl;

import app.ticks.LabelEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrackingDialogFragment extends DialogFragment implements TrackingIntervalFragment.IntervalSelectionListener {


    public interface TrackingSelectionListener {
        /**
         * Start calls one of these two methods, chosen by the selected segment, and only when a
         * listener is set.
         */
        void onTimeIntervalSelected(int selectedInterval); // Interval is in seconds
        void onDistanceIntervalSelected(int selectedInterval); // Interval is in metres
    }

    private static final LabelEntry[] trackingModes = {
            new LabelEntry("Track by distance", R.drawable.ic_pin),
            new LabelEntry("track by time", R.drawable.ic_pin),
    };

    /**
     * The values are in seconds, from one minute up to one hour; their order must match the labels
     * timeLabels builds, because one spinner position indexes both.
     */
    private static final int[] timeIntervals = {
            60, 300, 600, 1800, 3600
    };

    /**
     * The values are in metres; the interval fragment defaults to its fourth entry, 500 here, when
     * the first label reads "20 m".
     */
    private static final int[] distanceIntervals = {
            20, 100, 250, 500, 1000, 2000, 5000
    };

    private static final String distanceDescription = "Update your location after you have moved a specified distance. " +
            "Your location will be visible to your respective administrators. This could be less battery-friendly than Track by time.";

    private static final String distancePrefix = "Update location after moving ";

    private static final String timeDescription = "Update your location at a specified time interval. Your location " +
            "will be visible to your respective administrators.";

    private static final String timePrefix = "Update location every ";

    /**
     * Labels are built in array order, so spinner position i names distanceIntervals[i].
     */
    private String[] distanceLabels() {
        ArrayList<String> result = new ArrayList<>();
        for (int interval : distanceIntervals) {
            result.add(AppUtils.formatDistance(interval));
        }
        return result.toArray(new String[0]);
    }

    private String[] timeLabels() {
        ArrayList<String> result = new ArrayList<>();
        for (int interval : timeIntervals) {
            result.add(AppUtils.formatDuration(interval));
        }
        return result.toArray(new String[0]);
    }

    private String[] modeTitles() {
        return new String[]{
                "Track by distance",
                "Track by time"
        };
    }

    /**
     * Both selection values go unused; the child is rebuilt from the control's current index.
     */
    private void onSegmentChanged(SegmentControl control, int oldSelection, int newSelection) {
        this.showIntervalFragment();
    }

    private void onStartClicked(View view) {
        if (listener == null) {
            return;
        }
        // selectedIndex is the last position the child reported, 0 until one arrives; for example,
        // segment 0 with index 3 sends 500 metres, and segment 1 with index 1 sends 300 seconds.
        if (segmentControl.getSelectedIndex() == 0) {
            listener.onDistanceIntervalSelected(distanceIntervals[this.selectedIndex]);
        } else if (segmentControl.getSelectedIndex() == 1) {
            listener.onTimeIntervalSelected(timeIntervals[this.selectedIndex]);
        }
    }

    /**
     * The listener is not stored in arguments, so after recreation onAttach must find it again.
     */
    public static TrackingDialogFragment newInstance(TrackingSelectionListener listener) {
        TrackingDialogFragment fragment = new TrackingDialogFragment();
        fragment.setListener(listener);
        return fragment;
    }

    protected void bindViews(View view) {
        this.segmentControl = view.findViewById(R.id.segmentControl);
        this.startButton = view.findViewById(R.id.startButton);
    }

    private void showIntervalFragment() {
        FragmentTransaction transaction;
        TrackingIntervalFragment trackingIntervalFragment;
        if (this.segmentControl.getSelectedIndex() == 0) {
            transaction = getChildFragmentManager().beginTransaction();
            trackingIntervalFragment = TrackingIntervalFragment.newInstance(this, distanceDescription, distancePrefix, distanceLabels());
        } else if (this.segmentControl.getSelectedIndex() == 1) {
            transaction = getChildFragmentManager().beginTransaction();
            trackingIntervalFragment = TrackingIntervalFragment.newInstance(this, timeDescription, timePrefix, timeLabels());
        } else {
            // Any index other than 0 or 1 leaves the current child in place.
            return;
        }

        // replace removes the previous child, so the frame holds one interval list at a time.
        transaction.replace(R.id.frameLayout, trackingIntervalFragment).commit();
    }


    private SegmentControl segmentControl;
    private Button          startButton;
    private TrackingSelectionListener listener;

    private List<LabelEntry> modeList = new ArrayList<>();

    public void setListener(TrackingSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * This field indexes distanceIntervals or timeIntervals, depending on the segment selected
     * when Start is tapped.
     */
    private int selectedIndex;

    @Override
    public void onIntervalSelected(int index) {
        this.selectedIndex = index;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A listener set through newInstance is kept; otherwise the parent fragment is tried
        // before the host context.
        if (listener == null && getParentFragment() instanceof TrackingSelectionListener) {
            listener = (TrackingSelectionListener) getParentFragment();
        } else if (listener == null && context instanceof TrackingSelectionListener) {
            listener = (TrackingSelectionListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tracking_dialog, container);
        bindViews(view);

        // The segment titles come from modeTitles, not from this list.
        modeList.addAll(Arrays.asList(trackingModes));
        this.segmentControl.setTitles(this.modeTitles());
        // Selection changes and Start taps are routed to the private handlers above, which read
        // the fields bound just before.
        this.segmentControl.addSelectionListener((segmentControl, oldSelection, newSelection) -> onSegmentChanged(segmentControl, oldSelection, newSelection));
        this.startButton.setOnClickListener(view1 -> onStartClicked(view1));

        // The first child always shows the distance list, matching segment index 0.
        // It replaces a child restored after recreation, as the segment starts at 0 again.
        getChildFragmentManager().beginTransaction().replace(R.id.frameLayout, TrackingIntervalFragment.newInstance(this, distanceDescription, distancePrefix, distanceLabels())).commit();
        return view;
    }
}
