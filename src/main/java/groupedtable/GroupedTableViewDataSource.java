package groupedtable;

import android.view.ViewGroup;

/**
 * Supplies the sections and rows of a GroupedTableAdapter. Sections and rows count from 0.
 */
public interface GroupedTableViewDataSource
{
	int getSectionCount();

	int getSectionRowCount(int section);

	String getSectionTitle(int section);

	String getSectionDescription(int section);

	int getRowViewType(GroupedRow row);

	GroupedViewHolder createRowHolder(ViewGroup parent, GroupedTableAdapter adapter, int viewType);

	void bindRow(GroupedViewHolder holder, GroupedRow row);
}
