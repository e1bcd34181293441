/*
 * Lists the travels of the host activity's ManualItinerary and lets the user add, edit or remove
 * entries. onAttach takes the itinerary from ActivityManualItinerary, and the adapter is built
 * from its getTravels() list, so onCreateView needs an attached host. The main FAB toggles two
 * child buttons that ask the activity to add a travel or a hotel. Tapping a row stores it in
 * mTravelToEdit and opens an action sheet; the sheet's callback index then chooses between editing
 * through the activity and removing the entry from the list.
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

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalverex.android.recyclerView.ViewHolderItemClickListener;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.customTheme.CustomThemeManager;
import uk.co.obsania.solacelivetracking.manualItinerary.model.Hotel;
import uk.co.obsania.solacelivetracking.manualItinerary.model.ManualItinerary;
import uk.co.obsania.solacelivetracking.manualItinerary.model.Travel;
import uk.co.obsania.solacelivetracking.util.ActionSheetDialogFragment;
import uk.co.obsania.solacelivetracking.widget.TravelAdapter;

public class ManualItineraryTravelFragment extends Fragment implements ViewHolderItemClickListener<Travel>, ActionSheetDialogFragment.ActionSheetCallback {

    /**
     * True while the child buttons are expanded; only fabClicked flips it.
     */
    private boolean mFabOpen = false;

    private TextView mTextView;
    private RecyclerView mRecyclerView;
    private TravelAdapter mAdapter;
    private LinearLayout mTravelContainer;
    private TextView mTravelText;
    private FloatingActionButton mFabTravel;
    private LinearLayout mHotelContainer;
    private TextView mHotelText;
    private FloatingActionButton mFabHotel;
    private FloatingActionButton mFab;
    private TextView mNoTravelTextView;

    /**
     * Tag used to find and remove an action sheet that is already showing before a new one is
     * shown.
     */
    private static final String ACTION_SHEET_FRAGMENT_IDENTIFIER = "com.solaceglobal.actionSheetFragment";
    private ManualItinerary mManualItinerary;
    /**
     * Set when a row is tapped, before the sheet appears, and read later by
     * didSelectOptionAtIndex.
     */
    private Travel mTravelToEdit;

    public ManualItineraryTravelFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means any host other than ActivityManualItinerary throws ClassCastException
        // when the fragment attaches.
        mManualItinerary = ((ActivityManualItinerary) context).mManualItinerary;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, updateUI and didSelectOptionAtIndex would dereference null, so they rely
        // on being called while the fragment is attached.
        mManualItinerary = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manual_itinerary_travel, container, false);

        connectIds(view);

        mFabTravel.setOnClickListener(this::fabTravelClicked);
        mFabHotel.setOnClickListener(this::fabHotelClicked);
        mFab.setOnClickListener(this::fabClicked);

        mFab.setBackgroundTintList(ColorStateList.valueOf(CustomThemeManager.getPrimaryColour()));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the list from getTravels(); updateTravel refreshes it with
        // notifyDataSetChanged after that list changes.
        mAdapter = new TravelAdapter(this, mManualItinerary.getTravels());
        mRecyclerView.setAdapter(mAdapter);

        // The traveller_suffix string is appended directly after "travel", with no space added.
        mTextView.setText("Please add all methods of travel to this itinerary for the travel" + getString(R.string.traveller_suffix) + " attached");
        mTextView.setBackgroundColor(CustomThemeManager.getPrimaryColour());
        mTextView.setTextColor(CustomThemeManager.getSecondaryColour());

        mFabTravel.setBackgroundTintList(ColorStateList.valueOf(CustomThemeManager.getPrimaryColour()));
        mFabHotel.setBackgroundTintList(ColorStateList.valueOf(CustomThemeManager.getPrimaryColour()));
        mFab.setBackgroundTintList(ColorStateList.valueOf(CustomThemeManager.getPrimaryColour()));

        // One drawable instance is tinted with the secondary colour and set on all three buttons,
        // so they share that tint.
        Drawable drawable = mFab.getDrawable();
        if (drawable != null) {
            DrawableCompat.setTintList(drawable, ColorStateList.valueOf(CustomThemeManager.getSecondaryColour()));
            mFabTravel.setImageDrawable(drawable);
            mFabHotel.setImageDrawable(drawable);
            mFab.setImageDrawable(drawable);
        }

        // Sets the first visibility of the empty-state texts for the list as loaded.
        updateUI();

        return view;
    }

    ////////////////////////
    // TRAVEL CALLBACKS
    ///////////////////

    protected void updateTravel() {
        mAdapter.notifyDataSetChanged();
        updateUI();
    }

    protected void updateUI() {
        // Both the intro text and the no-travel text show only when the list is empty; removing
        // the last travel gives size 0 and so VISIBLE.
        int display = (mManualItinerary.getTravels().size() == 0) ? View.VISIBLE : View.GONE;
        mNoTravelTextView.setVisibility(display);
        mTextView.setVisibility(display);
    }

    private void connectIds(View container) {
        mTextView = container.findViewById(R.id.textView);
        mRecyclerView = container.findViewById(R.id.recyclerView);
        mTravelContainer = container.findViewById(R.id.fabTravelContainer);
        mTravelText = container.findViewById(R.id.travelTextView);
        mFabTravel = container.findViewById(R.id.fabTravel);
        mHotelContainer = container.findViewById(R.id.fabHotelContainer);
        mHotelText = container.findViewById(R.id.hotelTextView);
        mFabHotel = container.findViewById(R.id.fabHotel);
        mFab = container.findViewById(R.id.fab);
        mNoTravelTextView = container.findViewById(R.id.noTravelTextView);
    }

    ///////////////////////
    // FAB LOGIC
    ///////////////////

    private void fabTravelClicked(View button) {
        // Clicking the main FAB again closes the open menu before the activity is asked to add.
        // Null is passed here, while the edit path passes mTravelToEdit.
        mFab.performClick();
        ((ActivityManualItinerary) getActivity()).addTravel(null);
    }

    private void fabHotelClicked(View button) {
        // Same menu close as above, then a fresh Hotel is handed to the activity.
        mFab.performClick();
        ((ActivityManualItinerary) getActivity()).addHotel(new Hotel());
    }

    /**
     * Opening lifts the travel row by the FAB height plus 20 px and the hotel row by twice that;
     * for example, a 56 px button gives -76 and -152. Closing returns both rows to 0.
     */
    private void fabClicked(View button) {
        if (mFabOpen) {
            mTravelText.setVisibility(View.GONE);
            mTravelContainer.animate().translationY(0);

            mHotelText.setVisibility(View.GONE);
            mHotelContainer.animate().translationY(0);

            mFab.animate().rotation(0);
        } else {
            mTravelText.setVisibility(View.VISIBLE);
            mTravelContainer.animate().translationY((button.getHeight() + 20) * -1);

            mHotelText.setVisibility(View.VISIBLE);
            mHotelContainer.animate().translationY((button.getHeight() + 20) * -2);

            // A 45 degree turn of the main icon marks the open state, and closing turns it back to
            // 0.
            mFab.animate().rotation(45);
        }

        // Flipped after the animations, so the next click takes the other branch.
        mFabOpen = !mFabOpen;
    }

    @Override
    public void onViewHolderItemClicked(View itemView, Travel travel) {
        mTravelToEdit = travel;

        // The transaction is begun first, so removing a stale sheet and showing the new one commit
        // together.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(ACTION_SHEET_FRAGMENT_IDENTIFIER);
        if (fragment != null) {
            transaction.remove(fragment);
        }

        ActionSheetDialogFragment actionSheetFragment = new ActionSheetDialogFragment();

        Bundle args = new Bundle();
        args.putString("com.shutt.actionSheetDialogFragment.title", "Edit itinerary");
        args.putString("com.shutt.actionSheetDialogFragment.description", "How would you like to edit this itinerary?");
        ArrayList<ActionSheetDialogFragment.ActionSheetButton> buttons = new ArrayList<>();
        // The order of the buttons sets the callback indexes: 0 is Edit details and 1 is Remove.
        buttons.add(new ActionSheetDialogFragment.ActionSheetButton("Edit details", Color.BLUE));
        buttons.add(new ActionSheetDialogFragment.ActionSheetButton("Remove", Color.RED));
        args.putParcelableArrayList("com.shutt.actionSheetDialogFragment.options", buttons);
        args.putBoolean("com.shutt.actionSheetDialogFragment.showsCancel", true);

        actionSheetFragment.setArguments(args);
        actionSheetFragment.setActionSheetCallback(this);
        actionSheetFragment.show(transaction, ACTION_SHEET_FRAGMENT_IDENTIFIER);
    }

    @Override
    public void didSelectOptionAtIndex(int index) {
        // Index 0 routes hotels to addHotel, wrapped in a new Hotel built from the travel, and any
        // other travel to addTravel as-is; indexes other than 0 and 1 do nothing.
        if (index == 0) {
            if (!mTravelToEdit.isHotel()) {
                ((ActivityManualItinerary) getActivity()).addTravel(mTravelToEdit);
            } else {
                ((ActivityManualItinerary) getActivity()).addHotel(new Hotel(mTravelToEdit));
            }
        } else if (index == 1) {
            // The list and the activity are refreshed only when remove actually found and removed
            // the entry.
            if (mManualItinerary.getTravels().remove(mTravelToEdit)) {
                updateTravel();
                ((ActivityManualItinerary) getActivity()).updateUI();
            }
        }
    }
}
