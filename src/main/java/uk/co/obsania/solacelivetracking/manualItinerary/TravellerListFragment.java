/*
 * Lists the users of the host activity's TripGroup and lets the user add or remove them. onAttach
 * takes the activity's tripGroup, and UserAdapter shows its users list. The add button hands over
 * to the activity's user search. Tapping a row opens an action sheet whose single option removes
 * that user. refreshTravellerList redraws the list and shows the header and hint only while there
 * are no users; it runs at the end of onCreateView and after each removal.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.booking.TripGroup;
import app.geofence.ActionSheetDialogFragment;
import app.ticks.LineDividerDecoration;
import app.ticks.UserAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import theme.CacheCleaner;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.User;

import androidx.core.graphics.drawable.DrawableCompat;

public class TravellerListFragment extends Fragment implements recycler.SearchDataSource<User>, ActionSheetDialogFragment.OptionListener {

    private UserAdapter travellerAdapter;

    /**
     * Null outside the span from onAttach to onDetach; refreshTravellerList and onOptionSelected
     * dereference it.
     */
    private TripGroup itinerary;

    private TextView headerTextView;
    private RecyclerView recyclerView;
    private FloatingActionButton fab;

    private TextView noTravellersTextView;

    private void bindViews(View view) {
        headerTextView = (TextView) view.findViewById(R.id.textView);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);

        noTravellersTextView = (TextView) view.findViewById(R.id.noTravellersTextView);
    }

    /**
     * The search itself belongs to ActivityManualItinerary; the cast fails unless that activity is
     * the host.
     */
    private void onAddTravellerClicked(View view) {
        ((ActivityManualItinerary) getActivity()).showUserSearch();
    }

    protected void refreshTravellerList() {
        // The adapter holds the itinerary's users list, so it must be redrawn after that list
        // changes.
        travellerAdapter.notifyDataSetChanged();

        // The hint and header show only while the itinerary has no users.
        int visibility = View.VISIBLE;
        if (itinerary.getUsers().size() != 0) visibility = View.GONE;
        noTravellersTextView.setVisibility(visibility);
        headerTextView.setVisibility(visibility);
    }

    /**
     * Set by each row tap and read by onOptionSelected when the user confirms.
     */
    private User selectedUser;
    @Override
    public void onItemSelected(View view, User model) {
        selectedUser = model;

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Any sheet still registered under this tag is removed in the same transaction, so only
        // one sheet is shown.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("com.solaceglobal.actionSheetFragment");
        if (prev != null) ft.remove(prev);

        ActionSheetDialogFragment actionSheet = new ActionSheetDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.example.actionSheetDialogFragment.title", "Remove from itinerary?");
        // getName() is joined by string concatenation, so a null name appears as the text null.
        bundle.putString("com.example.actionSheetDialogFragment.description", "Would you like to remove " + model.getName() + " from this itinerary?");
        ArrayList<ActionSheetDialogFragment.Option> optionArrayList = new ArrayList<>();
        // This is the only option, so index 0 means the user confirmed the removal.
        optionArrayList.add(new ActionSheetDialogFragment.Option("YES", Color.RED));
        bundle.putParcelableArrayList("com.example.actionSheetDialogFragment.options", optionArrayList);
        bundle.putBoolean("com.example.actionSheetDialogFragment.showsCancel", true);
        actionSheet.setArguments(bundle);
        actionSheet.setOptionListener(this);
        actionSheet.show(ft, "com.solaceglobal.actionSheetFragment");
    }

    @Override
    public void onOptionSelected(int idx) {
        // The index is checked first, so remove runs only for YES; a user no longer in the list
        // leaves the screen and the save button unchanged.
        if (idx == 0 && itinerary.getUsers().remove(selectedUser)) {
            refreshTravellerList();
            ((ActivityManualItinerary) getActivity()).updateSaveButtonVisibility();
        }
    }

    /**
     * Lifecycle
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException unless the host is an ActivityManualItinerary; the
        // fragment keeps a reference to its tripGroup.
        itinerary = ((ActivityManualItinerary) context).tripGroup;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manual_itinerary_travellers, parent, false);

        bindViews(rootView);

        fab.setOnClickListener(view -> onAddTravellerClicked(view));

        travellerAdapter = new UserAdapter(this, itinerary.getUsers());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adds a divider decoration between rows in the given colour.
        recyclerView.addItemDecoration(new LineDividerDecoration(getContext(), Color.parseColor("#dddddd")));
        recyclerView.setAdapter(travellerAdapter);

        headerTextView.setText("Please add all "+getString(R.string.app_name)+" travel" + getString(R.string.traveller_suffix) + " who will be attached to this itinerary");
        headerTextView.setBackgroundColor(CacheCleaner.getPrimaryColor());
        headerTextView.setTextColor(CacheCleaner.getTextColor());

        fab.setBackgroundTintList(ColorStateList.valueOf(CacheCleaner.getPrimaryColor()));
        // Tints the icon with the theme text colour and sets it back on the button.
        Drawable fabDrawable = fab.getDrawable();
        if (fabDrawable != null) {
            DrawableCompat.setTintList(fabDrawable, ColorStateList.valueOf(CacheCleaner.getTextColor()));
            fab.setImageDrawable(fabDrawable);
        }

        // Must come after the adapter is created, because it calls notifyDataSetChanged on it; it
        // also sets the initial empty state.
        refreshTravellerList();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        itinerary = null;
    }
}
