package groupedtable;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a grouped table row or section header. A tap is reported to the adapter, which passes
 * it on to the table's delegate.
 */
public class GroupedViewHolder extends RecyclerView.ViewHolder
{
	public GroupedViewHolder(View itemView, GroupedTableAdapter adapter)
	{
		super(itemView);

		itemView.setOnClickListener(view -> adapter.onHolderClicked(this));
	}
}
