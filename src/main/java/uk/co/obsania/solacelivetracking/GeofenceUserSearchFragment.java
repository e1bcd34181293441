/*
 * Search screen for the users of one geofence: it supplies the search task, result extraction,
 * adapter and hint texts that StatusBarColorFragment calls, and carries the geofence id through
 * its arguments.
 */
package uk.co.obsania.solacelivetracking;

import app.ticks.UserAdapter2;

import android.os.Bundle;

import com.jalverex.android.task.CallbackTask;

import recycler.BaseRecyclerAdapter;
import recycler.SearchDataSource;

import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.api.SelectGeofenceUsersForSearch;
import uk.co.obsania.solacelivetracking.model.GeofenceUser;

public class GeofenceUserSearchFragment extends StatusBarColorFragment<GeofenceUser>
{
    private String geofenceId;

    /**
     * Needed so the system can recreate the fragment; the id is then restored from the arguments
     * on the first search.
     */
    public GeofenceUserSearchFragment()
    {
    }

    /**
     * Keeps the id both in a field and in the arguments Bundle, because only the Bundle survives
     * recreation through the no-argument constructor.
     */
    public GeofenceUserSearchFragment(String geofenceId)
    {
        this.geofenceId = geofenceId;
        Bundle args = new Bundle();
        args.putString("geofenceId", geofenceId);
        setArguments(args);
    }

    @Override
    protected CallbackTask createSearchTask(String query)
    {
        if (geofenceId == null && getArguments() != null)
        {
            geofenceId = getArguments().getString("geofenceId");
        }
        // Passes both the typed query and the geofence id.
        return new SelectGeofenceUsersForSearch(getContext(), query, geofenceId);
    }

    /**
     * The exception is not read; results come from the finished task, which must be the
     * SelectGeofenceUsersForSearch created above.
     */
    @Override
    protected List<GeofenceUser> getSearchResults(CallbackTask task, Exception ex)
    {
        return ((SelectGeofenceUsersForSearch)task).getGeofenceUsers();
    }

    @Override
    protected BaseRecyclerAdapter<GeofenceUser> createAdapter(SearchDataSource<GeofenceUser> source, ArrayList<GeofenceUser> data)
    {
        return new UserAdapter2(source, data);
    }

    @Override
    protected String getSearchHint()
    {
        return "Search for users added to this geofence";
    }

    @Override
    protected String getNoResultsMessage()
    {
        // Uses the inherited query field, e.g. "No users found for search smith".
        return "No users found for search " + query;
    }

    @Override
    protected String getInputHint()
    {
        return "Enter user name here";
    }
}
