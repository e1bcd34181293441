/*
 * Search screen for users across the app: it gives StatusBarColorFragment a
 * SelectTop10UsersForSearch task for each query, reads its users back, and shows them with
 * UserAdapter.
 */
package uk.co.obsania.solacelivetracking;

import app.ticks.UserAdapter;

import com.jalverex.android.task.CallbackTask;

import recycler.BaseRecyclerAdapter;
import recycler.SearchDataSource;

import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.api.SelectTop10UsersForSearch;
import uk.co.obsania.solacelivetracking.model.User;

public class TopUsersSearchFragment extends StatusBarColorFragment<User>
{
    @Override
    protected CallbackTask createSearchTask(String query)
    {
        return new SelectTop10UsersForSearch(getContext(), query);
    }

    @Override
    protected List<User> getSearchResults(CallbackTask task, Exception ex)
    {
        // The exception is not read; the task must be the SelectTop10UsersForSearch created above.
        return ((SelectTop10UsersForSearch)task).getUsers();
    }

    @Override
    protected BaseRecyclerAdapter<User> createAdapter(SearchDataSource<User> source, ArrayList<User> data)
    {
        return new UserAdapter(source, data);
    }

    @Override
    protected String getSearchHint()
    {
        return "Search for " + getString(R.string.app_name) + " users in the field above";
    }

    @Override
    protected String getNoResultsMessage()
    {
        // The app name is joined into the format string before formatting, then the inherited
        // query fills %s, e.g. "No <app name> users found for search smith".
        return String.format("No " + getString(R.string.app_name) + " users found for search %s", query);
    }

    @Override
    protected String getInputHint()
    {
        return "Enter user here";
    }
}
