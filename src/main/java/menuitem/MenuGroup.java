/*
 * Keeps the home menu grid's id, background colour, row size and items; callers fill the item list
 * in place.
 */
package menuitem;

import java.util.ArrayList;

/**
 * The grid of menu items, laid out rowSize to a row.
 */
public class MenuGroup
{
	private String id;
	private String backgroundColour;
	private int rowSize;
	/**
	 * Created once and never replaced, so getItems never returns null, and adding to what it
	 * returns changes this group.
	 */
	private final ArrayList<MenuItem2> items = new ArrayList<>();

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getBackgroundColour()
	{
		return backgroundColour;
	}

	public void setBackgroundColour(String backgroundColour)
	{
		this.backgroundColour = backgroundColour;
	}

	public int getRowSize()
	{
		return rowSize;
	}

	public void setRowSize(int rowSize)
	{
		this.rowSize = rowSize;
	}

	public ArrayList<MenuItem2> getItems()
	{
		return items;
	}
}
