/*
 * Subclasses supply the search task, the extraction of its results, the adapter and the texts.
 * This base owns the query, the results list that the adapter shows and the one running task. Text
 * edits drive the flow: an empty query goes to onSearchCleared and any other query to
 * onSearchStarted, which cancels the previous task and starts a new one with this fragment as its
 * callback. onAsyncTaskFinished refills the results and then shows the no-results message or hides
 * the text. The views must exist before the text watcher fires, because both paths use the
 * adapter, progress bar and text view.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalverex.android.search.SearchView;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

import recycler.BaseRecyclerAdapter;
import recycler.SearchDataSource;

import selection.ItemSelectContract;

/**
 * Search screen: every edit of the query starts one server search task, and a newer query cancels
 * the running one. A tapped result and the cancel button go to the host activity, which must
 * implement ItemSelectContract.ItemSelectListener.
 */
public abstract class BaseSearchFragment<T> extends Fragment implements TextWatcher, TaskCallback, SearchDataSource<T>
{
	/**
	 * Starts empty to match the empty field before any edit; subclasses can read the latest text
	 * here.
	 */
	protected String query = "";
	/**
	 * The bar holding the search field. Its background is the screen's header colour.
	 */
	protected View headerLayout;

	/**
	 * Given to createAdapter and refilled in place, so the adapter keeps this same list.
	 */
	private final ArrayList<T> results = new ArrayList<>();
	private BaseRecyclerAdapter<T> adapter;
	/**
	 * Holds at most one search. It is non-null only from onSearchStarted until that task finishes
	 * or is cancelled.
	 */
	private CallbackTask task;
	private ItemSelectContract.ItemSelectListener<T> listener;

	private SearchView searchView;
	private ProgressBar progressBar;
	private TextView textView;

	protected abstract CallbackTask createSearchTask(String query);

	/**
	 * Called once for each finished task with the error it reported; a null return counts as no
	 * results.
	 */
	protected abstract List<T> getSearchResults(CallbackTask task, Exception error);

	/**
	 * previousResults is this fragment's own list, which it later clears and refills.
	 */
	protected abstract BaseRecyclerAdapter<T> createAdapter(SearchDataSource<T> source, ArrayList<T> previousResults);

	/**
	 * Hint inside the empty search field.
	 */
	protected abstract String getInputHint();

	/**
	 * Shown while the query is empty.
	 */
	protected abstract String getSearchHint();

	protected abstract String getNoResultsMessage();

	@Override
	@SuppressWarnings("unchecked")
	public void onAttach(@NonNull Context context)
	{
		// The cast does not check T, so a host that expects another item type fails only when an
		// item reaches it.
		super.onAttach(context);
		// Throws ClassCastException if the host does not implement the listener.
		listener = (ItemSelectContract.ItemSelectListener<T>) context;
	}

	@Override
	public void onDetach()
	{
		// Cleared so a tap after detach is dropped instead of reaching the old host.
		listener = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_search, container, false);

		headerLayout = view.findViewById(R.id.toolbar);
		searchView = view.findViewById(R.id.searchView);
		progressBar = view.findViewById(R.id.progressBar);
		textView = view.findViewById(R.id.textView);

		// The fragment is the adapter's data source, so a tapped row comes back through
		// onItemSelected.
		adapter = createAdapter(this, results);
		RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);

		view.findViewById(R.id.cancelButton).setOnClickListener(this::onCancelClicked);
		searchView.setHint(getInputHint());
		searchView.addTextChangedListener(this);
		searchView.requestFocus();

		// The starting state matches onSearchCleared: no spinner and the search hint.
		progressBar.setVisibility(View.INVISIBLE);
		textView.setText(getSearchHint());

		return view;
	}

	@Override
	public void onDestroyView()
	{
		// A search still running when the view goes would otherwise finish later and update the
		// old views.
		cancelTask();
		super.onDestroyView();
	}

	private void onCancelClicked(View view)
	{
		if(listener != null)
		{
			listener.onCancelButtonClicked(view);
		}
	}

	@Override
	public void onItemSelected(View view, T item)
	{
		if(listener != null)
		{
			listener.onItemSelected(view, item);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Each keystroke starts a new search. For example, typing "abc" starts searches for "a"
		// and "ab" and cancels each of them before the search for "abc" begins.
		query = s.toString();

		if(query.isEmpty())
		{
			onSearchCleared();
		}
		else
		{
			onSearchStarted(query);
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{
	}

	protected void onSearchCleared()
	{
		// The task is cancelled first so a running search cannot refill the list after it is
		// cleared.
		cancelTask();
		results.clear();
		adapter.notifyDataSetChanged();
		progressBar.setVisibility(View.INVISIBLE);
		textView.setText(getSearchHint());
		textView.setVisibility(View.VISIBLE);
	}

	protected void onSearchStarted(String query)
	{
		cancelTask();
		task = createSearchTask(query);
		// The callback is set before execute so the finish cannot be missed.
		task.setCallback(this);
		progressBar.setVisibility(View.VISIBLE);
		textView.setVisibility(View.INVISIBLE);
		task.execute();
	}

	private void cancelTask()
	{
		if(task != null)
		{
			// Unhooked first, so a slower older search cannot overwrite newer results.
			task.setCallback(null);
			task.cancel(true);
			task = null;
		}
	}

	@Override
	public void onAsyncTaskFinished(CallbackTask finished, Exception error)
	{
		// Only the current task gets here, because cancelTask unhooks any task it replaces.
		task = null;
		progressBar.setVisibility(View.INVISIBLE);

		// The list is cleared before the subclass is asked, so an error or a null result leaves it
		// empty and shows the no-results message.
		results.clear();
		List<T> found = getSearchResults(finished, error);
		if(found != null)
		{
			results.addAll(found);
		}
		adapter.notifyDataSetChanged();

		if(results.isEmpty())
		{
			textView.setText(getNoResultsMessage());
			textView.setVisibility(View.VISIBLE);
		}
		else
		{
			textView.setVisibility(View.INVISIBLE);
		}
	}
}
