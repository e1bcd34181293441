package groupedtable;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.obsania.solacelivetracking.R;

/**
 * A list of sections, each a header (title and description) followed by its rows. The data
 * source creates and binds the rows; the delegate hears taps on rows and headers.
 */
public class GroupedTableAdapter extends RecyclerView.Adapter<GroupedViewHolder>
{
	/**
	 * Negative, so it cannot clash with the data source's own row view types.
	 */
	private static final int HEADER_VIEW_TYPE = -1;

	private GroupedTableViewDataSource dataSource;
	private GroupedTableDelegate delegate;

	public void setDataSource(GroupedTableViewDataSource dataSource)
	{
		this.dataSource = dataSource;
		notifyDataSetChanged();
	}

	public void setDelegate(GroupedTableDelegate delegate)
	{
		this.delegate = delegate;
	}

	/**
	 * The adapter position of the row, or NO_POSITION when the table has no such row.
	 */
	public int getPosition(GroupedRow row)
	{
		int position = 0;
		for(int section = 0; section < getSectionCount(); section++)
		{
			int rowCount = dataSource.getSectionRowCount(section);
			if(section == row.rowType)
			{
				return row.itemType >= 0 && row.itemType < rowCount ? position + 1 + row.itemType : RecyclerView.NO_POSITION;
			}
			position += 1 + rowCount;
		}
		return RecyclerView.NO_POSITION;
	}

	private int getSectionCount()
	{
		return dataSource != null ? dataSource.getSectionCount() : 0;
	}

	/**
	 * The section whose header or row is at the position.
	 */
	private int sectionAt(int position)
	{
		int section = 0;
		while(position > dataSource.getSectionRowCount(section))
		{
			position -= 1 + dataSource.getSectionRowCount(section);
			section++;
		}
		return section;
	}

	/**
	 * The row at the position, or null for a section header.
	 */
	private GroupedRow rowAt(int position)
	{
		int section = sectionAt(position);
		int offset = position;
		for(int s = 0; s < section; s++)
		{
			offset -= 1 + dataSource.getSectionRowCount(s);
		}
		return offset == 0 ? null : new GroupedRow(section, offset - 1);
	}

	@Override
	public int getItemCount()
	{
		int count = 0;
		for(int section = 0; section < getSectionCount(); section++)
		{
			count += 1 + dataSource.getSectionRowCount(section);
		}
		return count;
	}

	@Override
	public int getItemViewType(int position)
	{
		GroupedRow row = rowAt(position);
		return row == null ? HEADER_VIEW_TYPE : dataSource.getRowViewType(row);
	}

	@NonNull
	@Override
	public GroupedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		if(viewType != HEADER_VIEW_TYPE)
		{
			return dataSource.createRowHolder(parent, this, viewType);
		}

		Context context = parent.getContext();
		int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		header.setPadding(padding, padding, padding, padding);
		header.setBackgroundColor(ContextCompat.getColor(context, R.color.grayE));

		TextView titleView = new TextView(context);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		header.addView(titleView);
		header.addView(new TextView(context));

		return new GroupedViewHolder(header, this);
	}

	@Override
	public void onBindViewHolder(@NonNull GroupedViewHolder holder, int position)
	{
		GroupedRow row = rowAt(position);
		if(row != null)
		{
			dataSource.bindRow(holder, row);
			return;
		}

		int section = sectionAt(position);
		LinearLayout header = (LinearLayout) holder.itemView;
		TextView titleView = (TextView) header.getChildAt(0);
		TextView descriptionView = (TextView) header.getChildAt(1);
		String description = dataSource.getSectionDescription(section);

		titleView.setText(dataSource.getSectionTitle(section));
		descriptionView.setText(description);
		// An empty description takes no space.
		descriptionView.setVisibility(description == null || description.isEmpty() ? View.GONE : View.VISIBLE);
	}

	void onHolderClicked(GroupedViewHolder holder)
	{
		int position = holder.getAdapterPosition();
		if(delegate == null || position == RecyclerView.NO_POSITION)
		{
			return;
		}

		GroupedRow row = rowAt(position);
		if(row == null)
		{
			delegate.onSectionExpanded(sectionAt(position));
		}
		else
		{
			delegate.onRowClick(holder, row);
		}
	}
}
