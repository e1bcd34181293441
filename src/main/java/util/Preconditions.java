/*
 * Argument and state checks that throw IllegalArgumentException, NullPointerException or
 * IllegalStateException, plus a null-safe equality test.
 */
package util;

public final class Preconditions
{
	public static boolean equal(Object obj1, Object obj2)
	{
		// Two nulls are equal, and a null never equals a non-null value.
		if(obj1 == null)
		{
			return (obj2 == null);
		}
		else
		{
			return obj1.equals(obj2);
		}
	}

	public static void checkArgument(boolean expression, Object errorMessage)
	{
		if(!expression)
		{
			throw new IllegalArgumentException(String.valueOf(errorMessage));
		}
	}

	public static <T> T checkNotNull(T reference)
	{
		if(reference == null)
		{
			throw new NullPointerException();
		}
		return reference;
	}

	public static <T> T checkNotNull(T reference, Object errorMessage)
	{
		if(reference == null)
		{
			throw new NullPointerException(String.valueOf(errorMessage));
		}
		return reference;
	}

	public static void checkState(boolean expression, Object errorMessage)
	{
		if(!expression)
		{
			throw new IllegalStateException(String.valueOf(errorMessage));
		}
	}
}
