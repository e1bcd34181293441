/*
 * Shows and edits the booking details of one Travel that the host activity supplies through
 * ItineraryDetailDelegate. onAttach must run first: it stores the delegate and checks that a
 * travel with a type id exists, so onCreateView can fill the inputs from that travel without
 * guards. The complete button writes every input back through getTravel() and then calls
 * onTravelDetailsComplete. The delegate is the only shared state, and it is cleared again in
 * onDetach.
 */
package uk.co.obsania.solacelivetracking.manualItinerary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.manualItinerary.model.Travel;
import uk.co.obsania.solacelivetracking.util.Utilities;

public class ItineraryDetailFragment extends Fragment {

    /**
     * Compared by exact, case-sensitive string match with the travel's itinerary type id to decide
     * whether the flight number and ticket number rows are shown.
     */
    private static final String FLIGHT_ID = "4E958E0FEEF44D94BB870335AFE279AC";

    /**
     * getTravel() is called again on every read and write, so edits land on whatever object it
     * returns when the button is clicked.
     */
    public interface ItineraryDetailDelegate {
        Travel getTravel();
        void onTravelDetailsComplete();
    }

    private EditText mBookingReferenceEditText;
    private EditText mFlightNumberEditText;
    private EditText mTicketNumberEditText;
    private EditText mCompanyEditText;
    private EditText mVehicleEditText;
    private Button mCompleteButton;

    /**
     * View creation and the complete click use this without a null check, so they depend on
     * running between onAttach and onDetach.
     */
    private ItineraryDetailDelegate mDelegate = null;

    public ItineraryDetailFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is checked when the fragment attaches, so a wrong host or a travel with no type
        // id fails here and not later in onCreateView.
        if (context instanceof ItineraryDetailDelegate) {
            mDelegate = (ItineraryDetailDelegate) context;
            if (mDelegate.getTravel() == null || mDelegate.getTravel().getItineraryTypeId() == null) {
                throw new IllegalStateException(Travel.class.getSimpleName() + " provided by " + ItineraryDetailDelegate.class.getSimpleName() +
                " was null or null travel type");
            }
        } else {
            throw new IllegalStateException(Context.class.getSimpleName() + " must implement " + ItineraryDetailDelegate.class.getSimpleName() +
            " to use " + this.getClass().getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Releases the activity reference so the fragment does not hold it after it is detached.
        mDelegate = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_itinerary_details, container, false);
        connectIds(view);

        // Touching the background hides the soft keyboard; performClick keeps accessibility click
        // handling, and returning true consumes the touch.
        view.setOnTouchListener((v, event) -> {
            if (getActivity() != null) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            v.performClick();
            return true;
        });

        // Each stored value passes through Utilities.nullAsEmpty before it is put into its input.
        mBookingReferenceEditText.setText(Utilities.nullAsEmpty(mDelegate.getTravel().getBookingReference()));
        mFlightNumberEditText.setText(Utilities.nullAsEmpty(mDelegate.getTravel().getFlightNumber()));
        mTicketNumberEditText.setText(Utilities.nullAsEmpty(mDelegate.getTravel().getTicketNumber()));
        mCompanyEditText.setText(Utilities.nullAsEmpty(mDelegate.getTravel().getCompany()));
        mVehicleEditText.setText(Utilities.nullAsEmpty(mDelegate.getTravel().getVehicle()));

        mCompleteButton.setOnClickListener(this::onCompleteButtonClicked);

        // For any other type id, the label, input and spacer of both rows are hidden; the hidden
        // inputs keep their preloaded text and are still saved on completion.
        if (!FLIGHT_ID.equals(mDelegate.getTravel().getItineraryTypeId())) {
            view.findViewById(R.id.flightNumberTextView).setVisibility(View.GONE);
            mFlightNumberEditText.setVisibility(View.GONE);
            view.findViewById(R.id.flightNumberSpace).setVisibility(View.GONE);

            view.findViewById(R.id.ticketNumberTextView).setVisibility(View.GONE);
            mTicketNumberEditText.setVisibility(View.GONE);
            view.findViewById(R.id.ticketNumberSpace).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Must run before any of the view fields are used in onCreateView.
     */
    private void connectIds(View container) {
        mBookingReferenceEditText = container.findViewById(R.id.bookingReferenceEditText);
        mFlightNumberEditText = container.findViewById(R.id.flightNumberEditText);
        mTicketNumberEditText = container.findViewById(R.id.ticketNumberEditText);
        mCompanyEditText = container.findViewById(R.id.companyEditText);
        mVehicleEditText = container.findViewById(R.id.vehicleEditText);
        mCompleteButton = container.findViewById(R.id.completeButton);
    }

    /**
     * All five inputs are saved, hidden ones included, each through
     * Utilities.treatWhitespaceAsNull.
     */
    private void onCompleteButtonClicked(View button) {
        mDelegate.getTravel().setBookingReference(Utilities.treatWhitespaceAsNull(mBookingReferenceEditText.getText().toString()));
        mDelegate.getTravel().setFlightNumber(Utilities.treatWhitespaceAsNull(mFlightNumberEditText.getText().toString()));
        mDelegate.getTravel().setTicketNumber(Utilities.treatWhitespaceAsNull(mTicketNumberEditText.getText().toString()));
        mDelegate.getTravel().setCompany(Utilities.treatWhitespaceAsNull(mCompanyEditText.getText().toString()));
        mDelegate.getTravel().setVehicle(Utilities.treatWhitespaceAsNull(mVehicleEditText.getText().toString()));

        // Called only after all five setters, so the delegate sees the updated travel.
        mDelegate.onTravelDetailsComplete();
    }
}
