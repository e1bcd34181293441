/*
 * Searches the user's created geofences. It supplies the shared search fragment with a geofence
 * lookup task, an adapter for the results, and the hint and empty-result texts.
 */
package uk.co.obsania.solacelivetracking;

import app.ticks.GeofenceSimpleAdapter;

import recycler.BaseRecyclerAdapter;
import recycler.SearchDataSource;

import java.util.ArrayList;
import java.util.List;

import com.jalverex.android.task.CallbackTask;

import uk.co.obsania.solacelivetracking.api.SelectGeofencesForSearch;
import uk.co.obsania.solacelivetracking.model.GeoFence;

/**
 * A simple {@link Fragment} subclass.
 */
public class GeofenceSearchFragment extends BaseSearchFragment<GeoFence> {

  @Override
  protected CallbackTask createSearchTask(String query) {
    return new SelectGeofencesForSearch(getContext(), query);
  }

  @Override
  protected List<GeoFence> getSearchResults(CallbackTask task, Exception error) {
    // The cast relies on the task being the one built by createSearchTask; the error argument is
    // not consulted and the task's geofence list is returned as it is.
    SelectGeofencesForSearch searchTask = (SelectGeofencesForSearch)task;
    System.out.println(searchTask.getGeofences());
    return searchTask.getGeofences();
  }

  @Override
  protected BaseRecyclerAdapter<GeoFence> createAdapter(SearchDataSource<GeoFence> source, ArrayList<GeoFence> previousResults) {
    return new GeofenceSimpleAdapter(source, previousResults);
  }

  @Override
  protected String getSearchHint() {
    return "Search for created geofences in the field above";
  }

  @Override
  protected String getNoResultsMessage() {
    // Uses the query field held by the base class, so the message names the search text that
    // produced no results.
    return "No geofences found for search " + this.query;
  }

  @Override
  protected String getInputHint() {
    return "Enter geofence name here";
  }
}
