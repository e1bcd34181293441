/*
 * Edits the booking reference and ticket number of a hotel supplied by the host activity, which
 * must implement HotelDetailDelegate. onAttach checks the delegate and that its hotel and hotel id
 * are non-null, so onCreateView and the complete button can call getHotel without null checks. The
 * fields are filled from the hotel when the view is built and written back when complete is
 * pressed, after which the delegate is told to move on. onDetach drops the reference to the host.
 */
package uk.co.obsania.solacelivetracking.manualItinerary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.manualItinerary.model.Hotel;
import uk.co.obsania.solacelivetracking.manualItinerary.model.Travel;
import uk.co.obsania.solacelivetracking.util.Utilities;

public class HotelDetailFragment extends Fragment {

    private static final String FLIGHT_ID = "4E958E0FEEF44D94BB870335AFE279AC";

    /**
     * Set in onAttach and cleared in onDetach; the view code relies on it being non-null in
     * between.
     */
    private HotelDetailDelegate mDelegate = null;

    private EditText mBookingReferenceEditText;
    private EditText mTicketNumberEditText;
    private Button mCompleteButton;


    public HotelDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            this.mDelegate = (HotelDetailDelegate) context;
        } catch (ClassCastException e) {
            throw new IllegalStateException(Context.class.getSimpleName() +
                    " must implement " + HotelDetailDelegate.class.getSimpleName() +
                    " to use " + HotelDetailFragment.this.getClass().getSimpleName());
        }
        // Throw when the hotel or its id is null so we don't wait for a null pointer to be thrown
        if (this.mDelegate.getHotel() == null || mDelegate.getHotel().getId() == null) {
            throw new IllegalStateException(Travel.class.getSimpleName() +
                    " provided by " + HotelDetailDelegate.class.getSimpleName() +
                    " was null or null travel type");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mDelegate = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        @SuppressLint("InflateParams")
        View root = inflater.inflate(R.layout.fragment_hotel_details, container, false);

        connectIds(root);

        // Touching empty space in the layout hides the keyboard; returning true consumes the
        // event, and performClick is called so accessibility click handling still runs.
        root.setOnTouchListener((v, event) -> {
            if (getActivity() != null) {
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            v.performClick();

            return true;
        });

        // Each field is filled from the hotel with null values shown as empty text.
        mBookingReferenceEditText.setText(
                Utilities.nullAsEmpty(this.mDelegate.getHotel().getBookingReference()));
        mTicketNumberEditText.setText(
                Utilities.nullAsEmpty(this.mDelegate.getHotel().getTicketNumber()));

        mCompleteButton.setOnClickListener(this::onCompleteButtonClicked);

        return root;
    }

    private void connectIds(@NonNull View root) {
        mBookingReferenceEditText = root.findViewById(R.id.bookingReferenceEditText);
        mTicketNumberEditText = root.findViewById(R.id.ticketNumberEditText);
        mCompleteButton = root.findViewById(R.id.completeButton);
    }

    private void onCompleteButtonClicked(View v) {
        mDelegate.getHotel().setBookingReference(Utilities.treatWhitespaceAsNull(
                mBookingReferenceEditText.getText().toString()));
        mDelegate.getHotel().setTicketNumber(Utilities.treatWhitespaceAsNull(
                mTicketNumberEditText.getText().toString()));

        // The hotel is updated before the delegate is notified, so onHotelDetailsComplete sees the
        // new values.
        this.mDelegate.onHotelDetailsComplete();
    }

    /**
     * Implemented by the host activity: getHotel must return a non-null hotel with an id while the
     * fragment is attached, and onHotelDetailsComplete runs after that hotel's fields have been
     * updated.
     */
    public interface HotelDetailDelegate {
        Hotel getHotel();
        void onHotelDetailsComplete();
    }
}
