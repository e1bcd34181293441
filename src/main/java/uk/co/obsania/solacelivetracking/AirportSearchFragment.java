/*
 * Lists airport matches for a typed query by plugging an airport lookup task and adapter into the
 * shared search fragment, and adds a button that passes the user on to a place search in the host
 * activity. The button is built in code and appended to the base layout. It starts hidden, is
 * hidden whenever a search starts and is shown again when the search is cleared. Clicks go to the
 * host through AirportSearchListener, which the host activity must implement.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.jalverex.android.task.CallbackTask;

import recycler.BaseRecyclerAdapter;
import recycler.SearchDataSource;

import selection.ItemSelectContract;

import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.api.SelectTop10AirportsForSearch;
import uk.co.obsania.solacelivetracking.model.Airport;

public class AirportSearchFragment extends BaseSearchFragment<Airport> {

  private Button googlePlacesButton;
  /**
   * Set from the host context in onAttach and cleared in onDetach.
   */
  private AirportSearchListener callbacks;

  public interface AirportSearchListener extends ItemSelectContract.ItemSelectListener<Airport> {
    void onGooglePlacesButtonClicked(View view);
  }

  private void onGooglePlacesClicked(View view) {
    callbacks.onGooglePlacesButtonClicked(view);
  }

  @Override
  protected void onSearchCleared() {
    super.onSearchCleared();
    googlePlacesButton.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onSearchStarted(String query) {
    // Hidden before the base class starts the search; only onSearchCleared makes it visible again.
    googlePlacesButton.setVisibility(View.INVISIBLE);
    super.onSearchStarted(query);
  }

  @Override
  protected CallbackTask createSearchTask(String query) {
    return new SelectTop10AirportsForSearch(getContext(), query);
  }

  @Override
  protected List<Airport> getSearchResults(CallbackTask task, Exception error) {
    // The cast relies on the task being the one built by createSearchTask; the error argument is
    // not consulted here.
    SelectTop10AirportsForSearch searchTask = (SelectTop10AirportsForSearch) task;
    return searchTask.getAirports();
  }

  @Override
  protected BaseRecyclerAdapter<Airport> createAdapter(
    SearchDataSource<Airport> source,
    ArrayList<Airport> previousResults
  ) {
    return new AirportAdapter(source, previousResults);
  }

  @Override
  protected String getInputHint() {
    return "Enter airport here";
  }

  @Override
  protected String getNoResultsMessage() {
    return String.format("No airports found for search %s", this.query);
  }

  @Override
  protected String getSearchHint() {
    return "Search for airports in the field above";
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Throws ClassCastException if the host does not implement AirportSearchListener.
    callbacks = (AirportSearchListener) context;
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState
  ) {
    // The cast assumes the base layout's root is a ConstraintLayout that holds a LinearLayout with
    // id linearLayout, which receives the new button.
    ConstraintLayout superView = (ConstraintLayout) super.onCreateView(inflater, container, savedInstanceState);
    googlePlacesButton = new Button(this.getContext());
    googlePlacesButton.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.orange));
    googlePlacesButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.colorPrimary));
    googlePlacesButton.setText("Search Google Places");

    // Full width, 50dp tall, with 10dp side margins, all converted to pixels through
    // AppUtils.dpToPxScaled.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPxScaled(this.getContext(), 50.0f));
    params.leftMargin = params.rightMargin = (int) (AppUtils.dpToPxScaled(this.getContext(), 10.0f));
    googlePlacesButton.setLayoutParams(params);
    LinearLayout layout = superView.findViewById(R.id.linearLayout);
    layout.addView(googlePlacesButton);
    googlePlacesButton.setOnClickListener(view -> onGooglePlacesClicked(view));
    // INVISIBLE rather than GONE keeps the button's space reserved in the layout while it is
    // hidden.
    googlePlacesButton.setVisibility(android.view.View.INVISIBLE);

    return superView;
  }

  @Override
  public void onDetach() {
    callbacks = null;
    super.onDetach();
  }
}
