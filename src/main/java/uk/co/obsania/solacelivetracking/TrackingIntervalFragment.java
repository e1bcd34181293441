package uk.co.obsania.solacelivetracking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * This fragment shows a description and a spinner of interval options,
 * and relays the index of the selected option back to the listener.
 */
public class TrackingIntervalFragment extends Fragment {

    /**
     * index is a position in the items array given to newInstance. The host maps it back to its
     * own interval array by that position.
     */
    public interface IntervalSelectionListener {
        void onIntervalSelected(int index);
    }

    /**
     * The textView used to display the fragment's description
     * (explanation for the interval feature e.g. distance or time)
     */
    private       TextView                 descriptionTextView;
    /**
     * The textView used to display the text preceding the spinner's value
     * ("Update location every " or "Update location after moving ")
     */
    private       TextView                 preTextView;
    /**
     * a view which allows the user to change the displayed item
     */
    private       Spinner                  spinner;
    /**
     * Array of standard intervals (as titles)
     */
    private       String[]                 items;
    /**
     * Fragment description
     */
    private       String                   description;
    /**
     * Pre-text for the spinner value
     * ("Update location every " or "Update location after moving ")
     */
    private       String                   preText;
    private       IntervalSelectionListener listener;

    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_PRE_TEXT    = "preText";
    private static final String ARG_ITEMS       = "items";

    private void bindViews(View view) {
        this.descriptionTextView = view.findViewById(R.id.descriptionTextView);
        this.preTextView = view.findViewById(R.id.pretext);
        this.spinner = view.findViewById(R.id.spinner);

    }


    // Distance lists start at "20 m" and default to their fourth option
    private int findDefaultPosition(String[] items) {
        // items must be non-empty. The check relies on AppUtils.formatDistance rendering 20 as "20
        // m". A time list, or any other first label, falls back to position 0.
        if (items[0].equals("20 m")) return 3;
        return 0;
    }

    /**
     * All four values are kept in fields and read when the view is created. All but the listener
     * are also kept in the arguments, so they are restored when the fragment is recreated.
     */
    public static TrackingIntervalFragment newInstance(IntervalSelectionListener listener, String description, String preText, String[] items) {
        TrackingIntervalFragment fragment = new TrackingIntervalFragment();

        fragment.setListener(listener);
        fragment.setDescription(description);
        fragment.setPreText(preText);
        fragment.setItems(items);

        Bundle args = new Bundle();
        args.putString(ARG_DESCRIPTION, description);
        args.putString(ARG_PRE_TEXT, preText);
        args.putStringArray(ARG_ITEMS, items);
        fragment.setArguments(args);

        return fragment;
    }

    public void setPreText(String preText) {
        this.preText = preText;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tracking_fragment, container, false);

        bindViews(view);

        Bundle args = getArguments();
        if (args != null) {
            if (this.description == null) this.description = args.getString(ARG_DESCRIPTION);
            if (this.preText == null) this.preText = args.getString(ARG_PRE_TEXT);
            if (this.items == null) this.items = args.getStringArray(ARG_ITEMS);
        }

        this.descriptionTextView.setText(this.description);
        this.preTextView.setText(this.preText);

        // Positions in this adapter match positions in items, so position i here is position i in
        // the host's interval array.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);

        spinner.setAdapter(adapter);
        // The default is applied before the listener is attached. Later selections are relayed as
        // positions in items.
        spinner.setSelection(this.findDefaultPosition(items));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The listener must be set first, which newInstance does. It is not kept across
                // recreation, so selections are not relayed until it is set again.
                if (listener != null) listener.onIntervalSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

    public void setListener(IntervalSelectionListener listener) {
        this.listener = listener;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
