/*
 * Builds the reservation list of the host activity's TripGroup. It lists the reservations, offers
 * a floating menu to add travel or a hotel, and opens an action sheet to edit or remove a tapped
 * entry. onAttach takes the activity's tripGroup, and the TravelAdapter, the empty-state views and
 * removals all go through itinerary.getReservations(). Adding and editing are handed to
 * ActivityManualItinerary, which opens the matching editor. After a removal the list is redrawn
 * and the activity is asked to update its save button.
 */
package uk.co.obsania.solacelivetracking.manualItinerary;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.booking.Booking;
import app.booking.Reservation;
import app.booking.TripGroup;
import app.geofence.ActionSheetDialogFragment;
import app.ticks.TravelAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import theme.CacheCleaner;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.R;

import androidx.core.graphics.drawable.DrawableCompat;

public class ManualTravelFragment extends Fragment implements recycler.SearchDataSource<Reservation>, ActionSheetDialogFragment.OptionListener {

    /**
     * Null between onDetach and the next onAttach; updateEmptyState and onOptionSelected
     * dereference it, so they must only run while the fragment is attached.
     */
    private TripGroup itinerary;

    private TravelAdapter travelAdapter;

    private FloatingActionButton fab;
    private LinearLayout travelContainer;
    private TextView travelTextView;
    private FloatingActionButton travelFab;
    private LinearLayout hotelContainer;
    private TextView hotelTextView;
    private FloatingActionButton hotelFab;
    private TextView headerTextView;
    private RecyclerView recyclerView;
    private TextView noTravelTextView;

    /**
     * Records whether the add menu is open; only toggleFabMenu changes it, flipping it after
     * starting the animations, so it matches the state most recently requested.
     */
    private boolean expanded = false;

    private void bindViews(View view) {
        headerTextView = (TextView) view.findViewById(R.id.textView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        travelContainer = (LinearLayout) view.findViewById(R.id.fabTravelContainer);
        travelTextView = (TextView) view.findViewById(R.id.travelTextView);;
        travelFab = (FloatingActionButton) view.findViewById(R.id.fabTravel);
        hotelContainer = (LinearLayout) view.findViewById(R.id.fabHotelContainer);
        hotelTextView = (TextView) view.findViewById(R.id.hotelTextView);
        hotelFab = (FloatingActionButton) view.findViewById(R.id.fabHotel);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        noTravelTextView = (TextView) view.findViewById(R.id.noTravelTextView);
    }

    // Slides the travel and hotel buttons out above the main button, or back behind it
    private void toggleFabMenu(View view) {
        if (expanded) {
            travelTextView.setVisibility(View.GONE);
            travelContainer.animate().translationY(0);
            hotelTextView.setVisibility(View.GONE);
            hotelContainer.animate().translationY(0);
            fab.animate().rotation(0);
        }
        else {
            travelTextView.setVisibility(View.VISIBLE);
            // Each option rises by the main button's height plus 20 px per step; with a 56 px
            // button, travel rises 76 px and hotel 152 px, so they stack above it.
            travelContainer.animate().translationY((20+view.getHeight()) * -1);
            hotelTextView.setVisibility(View.VISIBLE);
            hotelContainer.animate().translationY((20+view.getHeight()) * -2);
            fab.animate().rotation(45);
        }
        expanded = !expanded;
    }

    private void onAddHotelClicked(View view) {
        // Clicking the main button runs toggleFabMenu through its listener, which flips the menu
        // state before the editor opens.
        fab.performClick();
        ActivityManualItinerary activityManualItinerary = (ActivityManualItinerary) getActivity();
        // The hotel editor gets a new Booking, while the travel editor below gets null for a new
        // entry.
        activityManualItinerary.openHotelEditor(new Booking());
    }

    private void onAddTravelClicked(View view) {
        fab.performClick();
        ActivityManualItinerary activityManualItinerary = (ActivityManualItinerary) getActivity();
        activityManualItinerary.openTravelEditor(null);
    }

    protected void refreshItineraryList() {
        // The adapter was built over itinerary.getReservations(), so this redraw and the
        // empty-state check keep the screen in step after that list changes.
        travelAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    protected void updateEmptyState() {
        // The hint and header show only while the itinerary has no reservations.
        int visibility = View.VISIBLE;
        if (itinerary.getReservations().size() != 0) visibility = View.GONE;
        noTravelTextView.setVisibility(visibility);
        headerTextView.setVisibility(visibility);
    }

    /**
     * Set on each row tap and read when the action sheet reports a choice; null until the first
     * tap.
     */
    private Reservation selectedTravel;
    @Override
    public void onItemSelected(View view, Reservation model) {
        selectedTravel = model;

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Any action sheet still registered under this tag is removed in the same transaction that
        // adds the new one, so only one sheet is on screen.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("com.solaceglobal.actionSheetFragment");
        if (prev != null) ft.remove(prev);

        ActionSheetDialogFragment actionSheet = new ActionSheetDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.example.actionSheetDialogFragment.title", "Edit itinerary");
        bundle.putString("com.example.actionSheetDialogFragment.description", "How would you like to edit this itinerary?");
        ArrayList<ActionSheetDialogFragment.Option> optionArrayList = new ArrayList<>();
        // The option order matters: onOptionSelected treats index 0 as edit and index 1 as remove.
        optionArrayList.add(new ActionSheetDialogFragment.Option("Edit details", Color.BLUE));
        optionArrayList.add(new ActionSheetDialogFragment.Option("Remove", Color.RED));
        bundle.putParcelableArrayList("com.example.actionSheetDialogFragment.options", optionArrayList);
        bundle.putBoolean("com.example.actionSheetDialogFragment.showsCancel", true);
        actionSheet.setArguments(bundle);
        actionSheet.setOptionListener(this);
        actionSheet.show(ft, "com.solaceglobal.actionSheetFragment");
    }

    @Override
    public void onOptionSelected(int idx) {
        // The indices follow the option list built in onItemSelected; any other value changes
        // nothing.
        if (idx == 0) {
            // A reservation that is not a hotel opens in the travel editor. A hotel one is wrapped
            // in a new Booking and opens in the booking editor.
            if (!selectedTravel.isHotel()) {
                ((ActivityManualItinerary) getActivity()).openTravelEditor(selectedTravel);
            } else {
                ((ActivityManualItinerary) getActivity()).openHotelEditor(new Booking(selectedTravel));
            }
        } else if (idx == 1) {
            // List.remove returns false when the reservation is not in the list, and then nothing
            // is redrawn and the save button is left alone.
            if (itinerary.getReservations().remove(selectedTravel)) {
                refreshItineraryList();
                ((ActivityManualItinerary) getActivity()).updateSaveButtonVisibility();
            }
        }
    }

    /**
     * Lifecycle
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException unless the host is an ActivityManualItinerary; the
        // fragment stores a reference to that activity's tripGroup field.
        itinerary = ((ActivityManualItinerary) context).tripGroup;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manual_itinerary_travel, parent, false);

        // The views must be bound before the listeners, adapter and theming below use them.
        bindViews(rootView);

        travelFab.setOnClickListener(view -> onAddTravelClicked(view));
        hotelFab.setOnClickListener(view -> onAddHotelClicked(view));
        // The click listener passes the fab itself, so toggleFabMenu sizes the offsets from the
        // main button's height.
        fab.setOnClickListener(view -> toggleFabMenu(view));
        fab.setBackgroundTintList(ColorStateList.valueOf(CacheCleaner.getPrimaryColor()));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter gets this fragment as its SearchDataSource together with the reservations
        // list.
        travelAdapter = new TravelAdapter(this, itinerary.getReservations());
        recyclerView.setAdapter(travelAdapter);

        headerTextView.setText("Please add all methods of travel to this itinerary for the travel"+getString(R.string.traveller_suffix)+" attached");
        headerTextView.setBackgroundColor(CacheCleaner.getPrimaryColor());
        headerTextView.setTextColor(CacheCleaner.getTextColor());

        travelFab.setBackgroundTintList(ColorStateList.valueOf(CacheCleaner.getPrimaryColor()));
        hotelFab.setBackgroundTintList(ColorStateList.valueOf(CacheCleaner.getPrimaryColor()));
        fab.setBackgroundTintList(ColorStateList.valueOf(CacheCleaner.getPrimaryColor()));

        // The main button's icon is tinted with the theme text colour, and that same drawable
        // object is set on all three buttons, so the add buttons show the same icon and tint.
        Drawable fabDrawable = fab.getDrawable();
        if (fabDrawable != null) {
            DrawableCompat.setTintList(fabDrawable, ColorStateList.valueOf(CacheCleaner.getTextColor()));
            travelFab.setImageDrawable(fabDrawable);
            hotelFab.setImageDrawable(fabDrawable);
            fab.setImageDrawable(fabDrawable);
        }



        // Runs once the views exist, so the header and hint match whether the itinerary already
        // has reservations.
        updateEmptyState();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        itinerary = null;
    }
}
