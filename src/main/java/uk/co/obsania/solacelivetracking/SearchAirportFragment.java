/*
 * Runs airport searches through the base search fragment and offers a fallback button to the host
 * activity when a search finds nothing. For each query the base class asks for a task, which here
 * is a SelectTop10AirportsForSearch. When that task completes, the fragment pulls its airports out
 * and hands them to an AirportAdapter. The "Search Google Places" button is added under the base
 * layout and starts invisible. It is shown by onNoResults and hidden again by onSearch, and its
 * clicks go to the attached host.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.jalverex.android.recyclerView.DataAdapter;
import com.jalverex.android.recyclerView.ViewHolderItemClickListener;
import com.jalverex.android.search.SearchFragment;
import com.jalverex.android.search.SearchTaskFragment;
import com.jalverex.android.task.AbstractAsyncTask;

import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.api.SelectTop10AirportsForSearch;
import uk.co.obsania.solacelivetracking.model.Airport;
import uk.co.obsania.solacelivetracking.util.Utilities;

public class SearchAirportFragment extends SearchTaskFragment<Airport> {

    /**
     * Callback contract the hosting activity must implement: the base search callbacks plus a
     * handler for the Google Places button.
     */
    public interface SearchAirportDelegate extends SearchFragment.SearchFragmentDelegate<Airport> {
        void onGooglePlacesButtonClicked(View view);
    }

    private SearchAirportDelegate mDelegate;
    private Button mGooglePlacesButton;

    public SearchAirportFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must implement SearchAirportDelegate, or this cast throws
        // ClassCastException during attach.
        mDelegate = (SearchAirportDelegate)context;
    }

    @Override
    public void onDetach() {
        // Released before the base detach so the fragment no longer refers to the host once
        // detached.
        mDelegate = null;

        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root from the base class is cast to ConstraintLayout and must contain a LinearLayout
        // with id linearLayout, which is where the button is appended.
        ConstraintLayout rootView = (ConstraintLayout)super.onCreateView(inflater, container, savedInstanceState);

        mGooglePlacesButton = new Button(getContext());
        mGooglePlacesButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.orange));
        mGooglePlacesButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        mGooglePlacesButton.setText("Search Google Places");

        // Full width, 50dp tall, with 10dp left and right margins; dpToPx converts these for the
        // screen density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)Utilities.dpToPx(getContext(), 50));
        int inset = (int) Utilities.dpToPx(getContext(), 10);
        layoutParams.leftMargin = layoutParams.rightMargin = inset;

        mGooglePlacesButton.setLayoutParams(layoutParams);

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        linearLayout.addView(mGooglePlacesButton);

        mGooglePlacesButton.setOnClickListener(this::googlePlacesButtonClicked);
        // INVISIBLE rather than GONE keeps the button's space reserved, so the layout does not
        // shift when it appears after an empty result.
        mGooglePlacesButton.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    protected AbstractAsyncTask getTaskForSearch(String search) {
        return new SelectTop10AirportsForSearch(getContext(), search);
    }

    @Override
    protected List<Airport> onDataFetched(AbstractAsyncTask asyncTask, Exception e) {
        // The cast holds because getTaskForSearch only ever creates this task type; the exception
        // argument is not used.
        SelectTop10AirportsForSearch task = (SelectTop10AirportsForSearch)asyncTask;

        return task.getAirports();
    }

    @Override
    protected DataAdapter<Airport> getDataAdapter(ViewHolderItemClickListener<Airport> listener, ArrayList<Airport> items) {
        return new AirportAdapter(listener, items);
    }

    private void googlePlacesButtonClicked(View v) {
        mDelegate.onGooglePlacesButtonClicked(v);
    }

    @Override
    protected String getNoResultsText() {
        return String.format("No airports found for search %s", mSearch);
    }

    @Override
    protected void onNoResults() {
        super.onNoResults();

        // A search with no results offers the Google Places alternative.
        mGooglePlacesButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSearch(String search) {
        // Hidden before the base starts the new search, so a button from an earlier empty result
        // does not linger while new results load.
        mGooglePlacesButton.setVisibility(View.INVISIBLE);

        super.onSearch(search);
    }

    // ABSTRACT IMPLEMENTATION

    @Override
    protected String getEmptySearchText() {
        return "Search for airports in the field above";
    }

    @Override
    protected String getSearchHint() {
        return "Enter airport here";
    }
}
