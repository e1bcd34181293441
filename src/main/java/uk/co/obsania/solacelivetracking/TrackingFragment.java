/*
 * Shows a description, a pretext label and a spinner of string choices, and reports the chosen
 * spinner position to a callback. newInstance stores the callback, texts and choices in fields
 * through the setters, and onCreateView later reads those fields to fill the inflated views. The
 * setters must therefore run before the view is created. Once the view exists, every spinner
 * selection is forwarded as a plain index.
 */
package uk.co.obsania.solacelivetracking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class TrackingFragment extends Fragment {

    private TextView descriptionTextView;
    private TextView pretextTextView;
    private Spinner spinner;

    private SpinnerObserverImpl mCallback;
    private String mDescription;
    private String mPretext;
    private String[] mChoices;

    public interface SpinnerObserverImpl {
        void onItemSelected(int item);
    }

    public static TrackingFragment newInstance(SpinnerObserverImpl callback, String description, String pretext, String[] choices) {
        TrackingFragment frag = new TrackingFragment();
        frag.setCallback(callback);
        frag.setDescription(description);
        frag.setPretext(pretext);
        frag.setChoices(choices);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tracking_fragment, container, false);
        connectIds(view);

        descriptionTextView.setText(mDescription);
        pretextTextView.setText(mPretext);

        // The adapter lists mChoices in array order, so each spinner position equals the array
        // index the callback receives.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, mChoices);
        spinner.setAdapter(adapter);

        // With choices beginning "20 m" this selects position 3; any other list starts at position
        // 0.
        spinner.setSelection(getDefaultSelection(mChoices));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is passed on; the row id is ignored.
                mCallback.onItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    /**
     * Each id must exist in tracking_fragment; otherwise findViewById returns null and the setText
     * calls in onCreateView throw a NullPointerException.
     */
    private void connectIds(View view) {
        descriptionTextView = view.findViewById(R.id.descriptionTextView);
        pretextTextView = view.findViewById(R.id.pretext);
        spinner = view.findViewById(R.id.spinner);
    }

    public void setCallback(SpinnerObserverImpl callback) {
        this.mCallback = callback;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setPretext(String mPretext) {
        this.mPretext = mPretext;
    }

    public void setChoices(String[] mChoices) {
        this.mChoices = mChoices;
    }

    /**
     * An empty array throws ArrayIndexOutOfBoundsException at choices[0]. Returning 3 needs at
     * least four entries for that index to exist.
     */
    private int getDefaultSelection(String[] choices) {
        if (choices[0].equals("20 m")) return 3;
        else return 0;
    }
}
