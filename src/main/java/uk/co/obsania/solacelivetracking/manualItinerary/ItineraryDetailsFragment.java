/*
 * Loads booking reference, flight number, ticket number, company and vehicle from the host's
 * Reservation into text fields when the view is created. When the complete button is pressed, it
 * writes them all back before onItineraryComplete tells the host to finish. The flight and ticket
 * inputs are hidden unless the reservation's itinerary type id matches one fixed value, but they
 * are still loaded and saved.
 */
package uk.co.obsania.solacelivetracking.manualItinerary;

import app.geofence.AppUtils;
import app.geofence.GuidUtils;

import app.booking.Reservation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import uk.co.obsania.solacelivetracking.R;

public class ItineraryDetailsFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. The view code reads the reservation through it on
     * every access, so it always uses the object the host currently returns.
     */
    private ItineraryDetailsCallbacks listener = null;

    private Button completeButton;

    private EditText bookingReference;
    private EditText flightNumber;
    private EditText ticketNumber;
    private EditText companyName;
    private EditText vehicleName;

    private void bindViews(View view) {
        bookingReference = (EditText) view.findViewById(R.id.bookingReferenceEditText);
        flightNumber = (EditText) view.findViewById(R.id.flightNumberEditText);
        ticketNumber = (EditText) view.findViewById(R.id.ticketNumberEditText);
        companyName = (EditText) view.findViewById(R.id.companyEditText);
        vehicleName = (EditText) view.findViewById(R.id.vehicleEditText);
        completeButton = (Button) view.findViewById(R.id.completeButton);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (ItineraryDetailsCallbacks) context;
        } catch (ClassCastException e) {
            throw new IllegalStateException(Context.class.getSimpleName() + " must implement " + ItineraryDetailsCallbacks.class.getSimpleName() + " to use " + getClass().getSimpleName());
        }

        // The itinerary type id is set when the type was chosen. It must be present
        // because onCreateView compares against it.
        if (listener.getTravel() == null ||
                listener.getTravel().getItineraryTypeId() == null) {
            throw new IllegalStateException(Reservation.class.getSimpleName() + " provided by " + ItineraryDetailsCallbacks.class.getSimpleName() + " was null or null travel type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_itinerary_details, container, false);

        bindViews(view);

        view.setOnTouchListener((View v, MotionEvent event) -> hideKeyboardOnTouch(v, event));

        // Values are loaded through nullToEmpty here and written back through emptyToNull in
        // onCompleteClicked, so each field passes through the pair.
        bookingReference.setText(AppUtils.nullToEmpty(listener.getTravel().getBookingReference()));

        // onCompleteClicked writes each of these back to the same field.
        flightNumber.setText(AppUtils.nullToEmpty(listener.getTravel().getFlightNumber()));
        ticketNumber.setText(AppUtils.nullToEmpty(listener.getTravel().getTicketNumber()));
        companyName.setText(AppUtils.nullToEmpty(listener.getTravel().getCompany()));
        vehicleName.setText(AppUtils.nullToEmpty(listener.getTravel().getVehicle()));

        completeButton.setOnClickListener((View v) -> onCompleteClicked(v));

        // Flight number and ticket number are only shown for this travel type
        if (!"4E958E0FEEF44D94BB870335AFE279AC".equals(GuidUtils.toUpperCaseNoDashes(listener.getTravel().getItineraryTypeId()))) {
            // GONE rather than INVISIBLE removes the label, field and spacer from the layout, so
            // no gap is left.
            view.findViewById(R.id.flightNumberTextView).setVisibility(View.GONE);
            flightNumber.setVisibility(View.GONE);
            view.findViewById(R.id.flightNumberSpace).setVisibility(View.GONE);
            view.findViewById(R.id.ticketNumberTextView).setVisibility(View.GONE);
            ticketNumber.setVisibility(View.GONE);
            view.findViewById(R.id.ticketNumberSpace).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Hides the keyboard when the background is touched. Returning true consumes the event, and
     * performClick keeps the touch reported as a click.
     */
    private boolean hideKeyboardOnTouch(View view, MotionEvent motionEvent) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        view.performClick();
        return true;
    }

    private void onCompleteClicked(View view) {
        listener.getTravel().setBookingReference(AppUtils.emptyToNull(bookingReference.getText().toString()));

        // Hidden flight and ticket fields still hold the text loaded in onCreateView, so saving
        // passes that text back through emptyToNull rather than leaving the fields untouched.
        listener.getTravel().setFlightNumber(AppUtils.emptyToNull(flightNumber.getText().toString()));
        listener.getTravel().setTicketNumber(AppUtils.emptyToNull(ticketNumber.getText().toString()));
        listener.getTravel().setCompany(AppUtils.emptyToNull(companyName.getText().toString()));
        listener.getTravel().setVehicle(AppUtils.emptyToNull(vehicleName.getText().toString()));

        // Called only after every field is stored, so the host returns the updated reservation.
        listener.onItineraryComplete();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface ItineraryDetailsCallbacks {
        Reservation getTravel();
        void onItineraryComplete();
    }

}
