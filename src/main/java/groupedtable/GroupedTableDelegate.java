package groupedtable;

/**
 * Receives taps on a GroupedTableAdapter's rows and section headers.
 */
public interface GroupedTableDelegate
{
	void onRowClick(GroupedViewHolder holder, GroupedRow row);

	void onSectionExpanded(int section);
}
