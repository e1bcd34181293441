package groupedtable;

/**
 * One row of a grouped table: rowType is its section, itemType its index within the section. Two
 * rows with the same pair are equal, so a new GroupedRow can be used to look a row up.
 */
public final class GroupedRow
{
	public final int rowType;
	public final int itemType;

	public GroupedRow(int rowType, int itemType)
	{
		this.rowType = rowType;
		this.itemType = itemType;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof GroupedRow))
		{
			return false;
		}
		GroupedRow other = (GroupedRow) obj;
		return rowType == other.rowType && itemType == other.itemType;
	}

	@Override
	public int hashCode()
	{
		return 31 * rowType + itemType;
	}
}
