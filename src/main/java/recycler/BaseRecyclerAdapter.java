package recycler;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter over a list of items. Subclasses create the holders and bind one item each; a tap on a
 * row is passed with that row's item to the SearchDataSource, if one is set.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder>
{
	/**
	 * Kept by reference, so the owner refills this list and then notifies the adapter.
	 */
	protected final List<T> items;
	private SearchDataSource<T> dataSource;

	public BaseRecyclerAdapter(SearchDataSource<T> dataSource, List<T> items)
	{
		this.dataSource = dataSource;
		this.items = items;
	}

	public void setOnItemSelectedListener(SearchDataSource<T> dataSource)
	{
		this.dataSource = dataSource;
	}

	protected T getItem(int position)
	{
		return items.get(position);
	}

	protected abstract void bindItem(BaseViewHolder holder, int position, T item);

	@Override
	public void onBindViewHolder(@NonNull BaseViewHolder holder, int position)
	{
		bindItem(holder, position, getItem(position));
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	private void onItemClicked(View view, int position)
	{
		// A holder that is being removed reports NO_POSITION and is ignored.
		if(dataSource != null && position != RecyclerView.NO_POSITION)
		{
			dataSource.onItemSelected(view, getItem(position));
		}
	}

	public static class BaseViewHolder extends RecyclerView.ViewHolder
	{
		public BaseViewHolder(View itemView, BaseRecyclerAdapter<?> adapter)
		{
			super(itemView);

			itemView.setOnClickListener(view -> adapter.onItemClicked(view, getAdapterPosition()));
		}
	}
}
