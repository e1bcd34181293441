/*
 * Fills two text fields from the host's booking when the view is built, and stores them back
 * before telling the host the booking is complete. The booking is fetched through getHotel2 on
 * every read and write, so the values go to whatever object the host returns at that moment.
 */
package uk.co.obsania.solacelivetracking.manualItinerary;

import app.geofence.AppUtils;

import app.booking.Booking;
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

/**
 * Edits the reference and ticket number of the host's Booking. The host must implement
 * HotelDetailsCallbacks and supply a booking with a non-null id; both are checked at attach.
 */
public class HotelDetailsFragment extends Fragment {

    private HotelDetailsCallbacks listener = null;

    private Button completeButton;
    private EditText bookingReference;
    private EditText ticketNumber;

    private void bindViews(View view) {
        bookingReference = (EditText) view.findViewById(R.id.bookingReferenceEditText);
        ticketNumber = (EditText) view.findViewById(R.id.ticketNumberEditText);
        completeButton = (Button) view.findViewById(R.id.completeButton);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (HotelDetailsCallbacks) context;
        } catch (ClassCastException e) {
            throw new IllegalStateException(Context.class.getSimpleName() + " must implement " + HotelDetailsCallbacks.class.getSimpleName() + " to use " + getClass().getSimpleName());
        }

        if (listener.getHotel2() == null ||
                listener.getHotel2().getId() == null) {
            throw new IllegalStateException(Reservation.class.getSimpleName() + " provided by " + HotelDetailsCallbacks.class.getSimpleName() + " was null or null travel type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotel_details, container, false);

        bindViews(view);

        view.setOnTouchListener((View v, MotionEvent event) -> hideKeyboardOnTouch(v, event));

        // Values are loaded through nullToEmpty here and written back through emptyToNull in
        // onCompleteClicked, so the two conversions are applied as a pair on each field.
        bookingReference.setText(AppUtils.nullToEmpty(listener.getHotel2().getReference()));
        ticketNumber.setText(AppUtils.nullToEmpty(listener.getHotel2().getTicketNumber()));

        completeButton.setOnClickListener((View v) -> onCompleteClicked(v));

        return view;
    }

    /**
     * Hides the soft keyboard when the background is touched. Returning true consumes the event,
     * and performClick is called so the touch still counts as a click for accessibility.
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
        listener.getHotel2().setReference(AppUtils.emptyToNull(bookingReference.getText().toString()));
        listener.getHotel2().setTicketNumber(AppUtils.emptyToNull(ticketNumber.getText().toString()));

        // Both fields are stored before this callback, so the host sees the updated booking.
        listener.onBookingComplete();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the host after detaching.
        listener = null;
    }

    public interface HotelDetailsCallbacks {
        Booking getHotel2();
        void onBookingComplete();
    }

}
