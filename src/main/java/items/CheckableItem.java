package items;

/**
 * A list entry and whether the user has ticked it. Both fields are public and mutable, so a list
 * of these can be handed to an adapter and read back after the user has made a choice.
 */
public class CheckableItem<T>
{
	public T first;
	public Boolean second;

	public CheckableItem(T first, Boolean second)
	{
		this.first = first;
		this.second = second;
	}
}
