/*
 * Shows a summary of a trip group before it is saved: a line counting travellers and journeys, a
 * sectioned list of the group's contents, and save and cancel buttons. The group must come in the
 * fragment arguments as a parcelable. The dialog is therefore made through newInstance, and
 * onCreate reads the group back before onCreateDialog uses it. Each button tells the optional
 * listener and then dismisses the dialog.
 */
package app.ticks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.booking.TripGroup;
import app.geofence.AppUtils;

import uk.co.obsania.solacelivetracking.R;

public class ManualItineraryDialog extends DialogFragment {

    public interface ItineraryDialogListener
    {
        /**
         * Called when the cancel button is clicked
         * @param v the clicked view
         */
        void onCancelClicked(View v);

        /**
         * Called when the save button is clicked
         * @param v the clicked view
         */
        void onSaveClicked(View v);
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. The
     * itinerary comes from the arguments instead.
     */
    public ManualItineraryDialog() {}

    private TripGroup itinerary;
    /**
     * The listener is not kept in the arguments, so a dialog recreated by the system has none
     * until setListener is called again. The null checks let the buttons still dismiss.
     */
    private ItineraryDialogListener listener;

    private void handleSave(View v)
    {
        if (listener != null) listener.onSaveClicked(v);
        dismiss();
    }

    private void handleCancel(View v)
    {
        if (listener != null) listener.onCancelClicked(v);
        dismiss();
    }

    public static ManualItineraryDialog newInstance(TripGroup itinerary)
    {
        ManualItineraryDialog dialog = new ManualItineraryDialog();

        Bundle args = new Bundle();
        args.putParcelable("com.solaceglobal.manualItinerary", itinerary);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.manual_itinerary_summary_dialog, null);
        TextView summaryLabel = dialogView.findViewById(R.id.summaryTextView);
        // Joins the user count, the traveller and travelling string resources and the reservation
        // count. AppUtils picks each plural suffix from its count.
        summaryLabel.setText(itinerary.getUsers().size() + " travel" + getString(R.string.traveller_suffix) + AppUtils.pluralSuffix(itinerary.getUsers().size()) + " travel" + getString(R.string.travelling_suffix) + " on " + itinerary.getReservations().size() + " journey" + AppUtils.pluralSuffix(itinerary.getReservations().size()));
        RecyclerView rv = dialogView.findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(new SectionedAdapter(getContext(), itinerary));
        Button saveButton = dialogView.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(v -> handleSave(v));
        Button cancelButton = dialogView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(v -> handleCancel(v));
        return new AlertDialog.Builder(getContext()).setView(dialogView).create();
    }

    public void setListener(ItineraryDialogListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            itinerary = getArguments().getParcelable("com.solaceglobal.manualItinerary");
        }
        // Fails at once when the dialog is built without newInstance, since onCreateDialog reads
        // the itinerary with no null check.
        if (itinerary == null) throw new IllegalStateException("Must provide " + TripGroup.class.getSimpleName() + " as an argument for " + ManualItineraryDialog.class.getSimpleName());
    }
}
