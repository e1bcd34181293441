/*
 * Shows a dialog that summarises a ManualItinerary, with traveller and journey counts, a list of
 * travellers and travels, and Save and Cancel buttons. The itinerary is passed as a Parcelable
 * argument set by newInstance and read back in onCreate, which throws if it is absent.
 * onCreateDialog then builds the view from that itinerary. Either button notifies the optional
 * listener and then dismisses the dialog.
 */
package uk.co.obsania.solacelivetracking.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.manualItinerary.model.ManualItinerary;
import uk.co.obsania.solacelivetracking.util.Utilities;

public class ManualItinerarySummaryDialogFragment extends DialogFragment {

    /**
     * Each callback receives the tapped button view; the dialog dismisses itself after either one,
     * so implementations need not.
     */
    public interface ManualItinerarySummaryDialogListener {
        void onSaveClicked(View view);
        void onCancelClicked(View view);
    }

    private static final String MANUAL_ITINERARY_ARG = "com.solaceglobal.manualItinerary";

    private ManualItinerary mManualItinerary = null;
    private ManualItinerarySummaryDialogListener mListener = null;

    /**
     * Use this factory rather than the constructor, because the argument bundle survives fragment
     * re-creation whereas fields do not.
     */
    public static ManualItinerarySummaryDialogFragment newInstance(ManualItinerary manualItinerary) {
        ManualItinerarySummaryDialogFragment fragment = new ManualItinerarySummaryDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(MANUAL_ITINERARY_ARG, manualItinerary);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mManualItinerary = getArguments().getParcelable(MANUAL_ITINERARY_ARG);
        }

        // Fails at creation so that onCreateDialog can rely on a non-null itinerary.
        if (mManualItinerary == null) {
            throw new IllegalStateException("Must provide " + ManualItinerary.class.getSimpleName() + " as an argument for " + ManualItinerarySummaryDialogFragment.class.getSimpleName());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the dialog supplies the container.
        View stepView = LayoutInflater.from(getContext()).inflate(R.layout.manual_itinerary_summary_dialog, null);

        TextView headerTextView = (TextView) stepView.findViewById(R.id.summaryTextView);
        // Builds a sentence from the traveller and journey counts, with each count also passed to
        // Utilities.suffixIfNotOne. The traveller and travelling words are completed from string
        // resources.
        headerTextView.setText(
                mManualItinerary.getTravellers().size() + " travel" + getString(R.string.traveller_suffix) +
                        Utilities.suffixIfNotOne(mManualItinerary.getTravellers().size()) + " travel" + getString(R.string.travelling_suffix) + " on " + mManualItinerary.getTravels().size() + " journey" + Utilities.suffixIfNotOne(mManualItinerary.getTravels().size())
        );
        RecyclerView recyclerView = (RecyclerView) stepView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new ManualItineraryAdapter(getContext(), mManualItinerary));

        Button saveBtn = (Button) stepView.findViewById(R.id.saveButton);
        saveBtn.setOnClickListener(view -> {
            // The listener is optional, and the dialog closes even when none is set.
            if (mListener != null) {
                mListener.onSaveClicked(view);
            }
            dismiss();
        });

        Button cancelBtn = (Button) stepView.findViewById(R.id.cancelButton);
        cancelBtn.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onCancelClicked(view);
            }
            dismiss();
        });

        return new AlertDialog.Builder(getContext()).setView(stepView).create();
    }

    public ManualItinerarySummaryDialogListener getManualItinerarySummaryDialogListener() {
        return mListener;
    }

    /**
     * The listener is held only in a field, so a fragment that the system recreates has none until
     * this is called again.
     */
    public void setManualItinerarySummaryDialogListener(ManualItinerarySummaryDialogListener manualItinerarySummaryDialogListener) {
        mListener = manualItinerarySummaryDialogListener;
    }
}
