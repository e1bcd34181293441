package theme;

import android.graphics.Color;

import uk.co.obsania.solacelivetracking.model.Customer;

/**
 * Process-wide cache of the logged-in customer's theme colours. Callers put text on the
 * background and on the primary colour, and the primary colour on the background (tab labels),
 * so three colours must contrast: the customer's secondary colour, the darker one, paints
 * toolbars, tab strips and banners; the primary colour paints headers and buttons and the labels
 * on those strips; text and icons on either are white, the labels of menu items the app makes
 * itself included; the secondary colour is the default text of the home header and of items that
 * store no text colour. A missing customer or an unreadable colour falls back to the defaults
 * below. clear() drops the cache, so the next read picks up a customer stored by a later sync or
 * login.
 */
public final class CacheCleaner
{
	private static final String DEFAULT_PRIMARY = "2D8CD3";
	private static final String DEFAULT_SECONDARY = "313A49";

	private static Integer primaryColour;
	private static Integer secondaryColour;

	private static synchronized void load()
	{
		Customer customer = Customer.getCustomer();

		// Stored colours are bare hex without '#'.
		primaryColour = parse(customer != null ? customer.getPrimaryColour() : null, DEFAULT_PRIMARY);
		secondaryColour = parse(customer != null ? customer.getSecondaryColour() : null, DEFAULT_SECONDARY);
	}

	private static int parse(String hexColour, String fallback)
	{
		if(hexColour != null)
		{
			try
			{
				return Color.parseColor("#" + hexColour);
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}

		return Color.parseColor("#" + fallback);
	}

	public static synchronized void clear()
	{
		primaryColour = null;
		secondaryColour = null;
	}

	public static synchronized int getPrimaryColor()
	{
		if(primaryColour == null)
		{
			load();
		}

		return primaryColour;
	}

	public static synchronized int getSecondaryColor()
	{
		if(secondaryColour == null)
		{
			load();
		}

		return secondaryColour;
	}

	/**
	 * Toolbar, tab strip and banner backgrounds.
	 */
	public static int getBackgroundColor()
	{
		return getSecondaryColor();
	}

	/**
	 * Titles and icons drawn on the background colour.
	 */
	public static int getForegroundColor()
	{
		return Color.WHITE;
	}

	public static int getTextColor()
	{
		return Color.WHITE;
	}

	public static int getAccentColor()
	{
		return Color.WHITE;
	}

	public static int getThemeColour()
	{
		return getPrimaryColor();
	}

	/**
	 * The colour a screen restores to the status bar after colouring it itself.
	 */
	public static int getStatusBarColour()
	{
		return getBackgroundColor();
	}

	/**
	 * Background of a menu item or group that brings no colour of its own.
	 */
	public static int defaultBackgroundColour()
	{
		return getPrimaryColor();
	}

	public static int defaultTextColour()
	{
		return getSecondaryColor();
	}

	/**
	 * Label of a menu item the app makes itself, white on the default item background as the
	 * customer's own items are; bare hex text, as menu items store their colours.
	 */
	public static String defaultItemTextColour()
	{
		return String.format("%06X", getTextColor() & 0xFFFFFF);
	}

	public static String defaultGroupBackgroundColour()
	{
		return String.format("%06X", defaultBackgroundColour() & 0xFFFFFF);
	}
}
