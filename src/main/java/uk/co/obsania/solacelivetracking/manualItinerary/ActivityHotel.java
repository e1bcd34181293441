/*
 * Hosts the hotel booking flow: HotelFragment is the base screen, HotelDetailsFragment is pushed
 * onto the back stack, and the Places autocomplete screen supplies a chosen place. One Booking
 * instance is shared with both fragments through getHotel and getHotel2, survives recreation
 * through the saved instance state, and goes back to the caller as the result extra in
 * onBookingComplete. Back pops fragments first and only then leaves the activity.
 */
package uk.co.obsania.solacelivetracking.manualItinerary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.booking.Booking;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import uk.co.obsania.solacelivetracking.AirportSearchFragment;
import uk.co.obsania.solacelivetracking.CustomThemeActivity;
import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Airport;

public class ActivityHotel
        extends CustomThemeActivity
        implements FragmentManager.OnBackStackChangedListener, AirportSearchFragment.AirportSearchListener, HotelDetailsFragment.HotelDetailsCallbacks, HotelFragment.HotelFragmentCallbacks {
    private static final String TAG = ActivityHotel.class.getSimpleName();
    /**
     * The booking being edited; it is never null after onCreate, because an empty Booking replaces
     * a missing one.
     */
    private Booking hotel;

    /**
     * Does nothing when the stack is empty, so calling it while only the base fragment is showing
     * leaves the base fragment in place.
     */
    private void popFragmentBackStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Replaces the container and records the step on the back stack, so Back restores
     * HotelFragment; the four animations cover enter, exit, pop-enter and pop-exit.
     */
    private void showHotelDetailsFragment() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .replace(R.id.fragmentContainer, new HotelDetailsFragment())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Added without addToBackStack, so the base fragment is the bottom screen that popping never
     * removes.
     */
    private void showHotelFragment() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, new HotelFragment())
                .commit();
    }

    @Override
    public Booking getHotel2() {
        return hotel;
    }

    @Override
    public void onItemSelected(View view, Airport airport) {
        popFragmentBackStack();
    }

    @Override
    public Booking getHotel() {
        return hotel;
    }

    @Override
    public void openPlaceSearch() {
        // Places must be initialised before an autocomplete intent can be built.
        Places.initialize(this, getString(R.string.google_api_key), Locale.getDefault());

        // Set the fields to specify which types of place data to
        // return after the user has made a selection.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
                Place.Field.ADDRESS, Place.Field.LAT_LNG);

        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .build(this);

        // Request code 1 is what onActivityResult matches to recognise the autocomplete result.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.bottom_up, R.anim.hold);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches cast the container's fragment to HotelFragment, which relies on the base
        // fragment being on top when the result arrives. Other result codes, such as a cancelled
        // search, are ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                HotelFragment hotelsFragment = (HotelFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                hotelsFragment.onPlaceSelected(place);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(TAG, String.valueOf(status.getStatusMessage()));
                HotelFragment hotelsFragment = (HotelFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                hotelsFragment.onError(status);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An empty stack means the base fragment is showing, so only then does the activity
        // finish, with the hold and top_down exit animation.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.hold, R.anim.top_down);
        }
    }

    @Override
    public void onBackStackChanged() {
        // Titles follow the stack depth, with 0, 1 and 2 entries each mapping to one title and
        // deeper stacks keeping the current one. The title set in onCreate differs from the
        // depth-0 title, so it stays until the first stack change.
        if (actionBar != null) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // 0 entries in the back stack, this is the first fragment
                actionBar.setTitle("Itinerary type");
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                // 1 entry in the back stack
                actionBar.setTitle("Travel details");
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
                // 2 entries in the back stack
                actionBar.setTitle("Itinerary details");
            }
        }
    }

    @Override
    public void onCancelButtonClicked(View view) {
        popFragmentBackStack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The booking is read before fragments are restored, so they find it on recreation.
        hotel = savedInstanceState != null
                ? savedInstanceState.getParcelable("com.solaceglobal.hotel")
                : getIntent().getParcelableExtra("com.solaceglobal.hotel");
        if (hotel == null) {
            hotel = new Booking();
        }
        // Fragments are restored from saved state, so the base HotelFragment is added only once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel);
        initToolbar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Add hotel info");
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        if (savedInstanceState == null) {
            showHotelFragment();
        }
        applyThemeColors();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key read from the launch intent, so onCreate restores the booking
        // the same way before fragments are recreated.
        outState.putParcelable("com.solaceglobal.hotel", hotel);
    }

    @Override
    public void onGooglePlacesButtonClicked(View view) {
        // The stack is popped before the search opens, so HotelFragment is in the container when
        // onActivityResult casts it.
        popFragmentBackStack();
        openPlaceSearch();
    }

    @Override
    public void onCompleteRequested() {
        showHotelDetailsFragment();
    }

    @Override
    public void onBookingComplete() {
        Intent intent = new Intent();
        // The edited booking is returned under the same key it arrived under, and the exit
        // animation matches the one used by Back.
        intent.putExtra("com.solaceglobal.hotel", hotel);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.hold, R.anim.top_down);
    }
}
