/*
 * Runs user searches through the base search fragment. For each query the base class obtains a
 * SelectTop10UsersForSearch task, and when that task finishes the fragment reads its users and
 * shows them through a UserAdapter. The placeholder and no-results texts include the app's name
 * from resources.
 */
package uk.co.obsania.solacelivetracking;

import com.jalverex.android.recyclerView.DataAdapter;
import com.jalverex.android.recyclerView.ViewHolderItemClickListener;
import com.jalverex.android.search.SearchTaskFragment;
import com.jalverex.android.task.AbstractAsyncTask;

import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.api.SelectTop10UsersForSearch;
import uk.co.obsania.solacelivetracking.model.User;
import uk.co.obsania.solacelivetracking.widget.UserAdapter;

public class SearchUserFragment extends SearchTaskFragment<User> {

    public SearchUserFragment() { }

    @Override
    protected AbstractAsyncTask getTaskForSearch(String search) {
        return new SelectTop10UsersForSearch(getContext(), search);
    }

    @Override
    protected List<User> onDataFetched(AbstractAsyncTask asyncTask, Exception e) {
        // The cast is valid because getTaskForSearch creates only this task type; the exception
        // argument is not consulted.
        SelectTop10UsersForSearch task = (SelectTop10UsersForSearch)asyncTask;

        return task.getUsers();
    }

    @Override
    protected DataAdapter<User> getDataAdapter(ViewHolderItemClickListener<User> listener, ArrayList<User> items) {
        return new UserAdapter(listener, items);
    }

    // ABSTRACT IMPLEMENTATION

    @Override
    protected String getEmptySearchText() {
        // getString needs the fragment to be attached to a context, so these texts are only built
        // while the fragment is attached.
        return "Search for " + getString(R.string.app_name) + " users in the field above";
    }

    @Override
    protected String getNoResultsText() {
        // The app name is concatenated into the format string itself, so a '%' in that name would
        // be read by String.format as a format specifier; mSearch is the query held by the base
        // class.
        return String.format("No " + getString(R.string.app_name) + " users found for search %s",mSearch);
    }

    @Override
    protected String getSearchHint() {
        return "Enter user here";
    }
}
