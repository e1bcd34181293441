package recycler;

import android.view.View;

/**
 * Receives the item of a row the user has tapped in a BaseRecyclerAdapter.
 */
public interface SearchDataSource<T>
{
	void onItemSelected(View view, T item);
}
