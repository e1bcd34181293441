/*
 * Runs a manual itinerary flow of fragments that all share one Reservation. The reservation comes
 * from the launching intent or from saved state, and it goes back to the caller as the activity
 * result. The main container moves from a type picker to travel details to itinerary details, and
 * each later step replaces the previous one on the back stack. An airport search overlay is added
 * on top in a separate full-screen container. getTravel and getItinerary return the same object,
 * so edits from every fragment build up in place until onItineraryComplete sends it back.
 */
package uk.co.obsania.solacelivetracking.manualItinerary;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.booking.Reservation;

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
import uk.co.obsania.solacelivetracking.model.ItineraryType;

public class ActivityTravel extends CustomThemeActivity implements ItineraryTypeFragment.ItineraryTypeListener, ManualItineraryFragment.ItineraryCallbacks, FragmentManager.OnBackStackChangedListener, AirportSearchFragment.AirportSearchListener, ItineraryDetailsFragment.ItineraryDetailsCallbacks {

    private static final String TAG = "ActivityTravel";

    /**
     * The single reservation edited by every step. It is saved in onSaveInstanceState and returned
     * in onItineraryComplete.
     */
    private Reservation travel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The same extra key carries the reservation in and back out (see onItineraryComplete). It
        // is read before fragments are restored, so they find it on recreation. If the extra is
        // missing, the flow starts from an empty Reservation.
        travel = savedInstanceState != null
                ? savedInstanceState.getParcelable("com.solaceglobal.travel")
                : getIntent().getParcelableExtra("com.solaceglobal.travel");

        if (travel == null) {
            travel = new Reservation();
        }
        // Fragments are restored from saved state, so the root ItineraryTypeFragment is added
        // only once.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_travel);
        initToolbar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Itinerary type");
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        if (savedInstanceState == null) {
            showItineraryType();
        }

        applyThemeColors();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key onCreate reads, so after recreation the saved copy is used
        // instead of the intent extra.
        outState.putParcelable("com.solaceglobal.travel", travel);
    }

    private void showItineraryType() {
        // Added without a back stack entry, so this fragment is the root: a back stack count of
        // zero means it is showing, and pressing back from there leaves the activity.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragmentContainer, new ItineraryTypeFragment())
                .commit();
    }

    private void showTravelDetails() {
        // The four animations are enter, exit, pop enter and pop exit, so moving forward slides
        // content left and going back slides it right.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .replace(R.id.fragmentContainer, new ManualItineraryFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackStackChanged() {
        // Titles follow the back stack depth. Opening airport search from travel details gives a
        // count of two while the main container still holds ManualItineraryFragment, so no branch
        // matches and the previous title stays. Counts above three also leave the title unchanged.
        if (actionBar == null) return;
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            actionBar.setTitle("Itinerary type");
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            actionBar.setTitle("Travel details");
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 2 && getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ItineraryDetailsFragment) {
            actionBar.setTitle("Itinerary details");
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 3) {
            actionBar.setTitle("Airline");
        }
    }

    @Override
    public void onItineraryTypeSelected(ItineraryType type) {
        // The selected type id is stored on the reservation. ItineraryDetailsFragment refuses to
        // attach without it and compares against it.
        travel.setItineraryTypeId(type.getItineraryTypeId());

        showTravelDetails();
    }

    @Override
    public void onBackPressed() {
        // Each press removes one back stack entry, which closes the overlay or steps back one
        // screen. Only at the root does the default handling finish the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }

        super.onBackPressed();

        // Applied after the activity finishes, so the closing screen slides down.
        overridePendingTransition(R.anim.hold, R.anim.top_down);
    }

    @Override
    public void onItemSelected(View view, Airport airport) {
        // popBackStack is asynchronous, but the overlay lives in the full-screen container, so the
        // main container still holds ManualItineraryFragment for the lookup below. Any other
        // fragment there would fail the cast.
        popBackStackIfAny();
        ((ManualItineraryFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).onAirportSelected(airport);
    }

    @Override
    public void onCancelButtonClicked(View view) {
        popBackStackIfAny();
    }

    @Override
    public void onGooglePlacesButtonClicked(View view) {
        // Closes the airport search overlay before the Places autocomplete activity is launched over it.
        popBackStackIfAny();
        openPlaceSearch();
    }
    /**
     * Pops only the top entry, and only when one exists, so the root type fragment is never
     * removed here.
     */
    private void popBackStackIfAny() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public Reservation getTravel() {
        // Returns the same object as getItinerary, so details entered here and in
        // ManualItineraryFragment land on one reservation.
        return travel;
    }

    @Override
    public void openPlaceSearch() {
        Places.initialize(this, "YOUR_PLACES_API_KEY", Locale.getDefault());

        // fetch fields that we want to receive in the returned Place object
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

        // build intent
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .build(this);

        // Request code 1 is the code onActivityResult checks before it reads a Place.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.bottom_up, R.anim.hold);
    }

    @Override
    public void openAirportSearch() {
        // Added rather than replaced, so ManualItineraryFragment stays underneath with its state.
        // The back stack entry lets back or popBackStackIfAny remove the overlay.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.bottom_up, R.anim.hold, R.anim.hold, R.anim.bottom_down)
                .add(R.id.fullScreenFragmentContainer, new AirportSearchFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public Reservation getItinerary() {
        return travel;
    }

    @Override
    public void submitItinerary() {
        showItineraryDetails();
    }

    @Override
    public void onItineraryComplete() {
        Intent intent = new Intent();
        // Same key onCreate uses to read the reservation in.
        intent.putExtra("com.solaceglobal.travel", travel);
        setResult(RESULT_OK, intent);
        finish();

        overridePendingTransition(R.anim.hold, R.anim.top_down);
    }

    private void showItineraryDetails() {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .replace(R.id.fragmentContainer, new ItineraryDetailsFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, and a cancelled search matches neither branch, so
        // nothing is forwarded. Both branches cast the main container's fragment to
        // ManualItineraryFragment, which holds only while travel details is on screen.
        if (requestCode == 1) {
            // If the request code matches what we expect, the call came from the Google Places API
            if (resultCode == RESULT_OK) {
                // Fill the view with the retrieved place
                Place place = Autocomplete.getPlaceFromIntent(data);
                ((ManualItineraryFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).onPlaceSelected(place);

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // Alert the error to the view
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(TAG, String.valueOf(status.getStatusMessage()));
                ((ManualItineraryFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).onError(status);
            }
        }
    }
}
