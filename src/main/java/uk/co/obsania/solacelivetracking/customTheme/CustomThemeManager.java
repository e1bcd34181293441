/*
 * Caches the logged-in customer's theme colours and logo in static fields that every caller
 * shares, and fills them lazily. init clears the cache and parses the customer's hex colour
 * strings with Color.parseColor after adding a "#" prefix. It falls back to fixed colours when
 * there is no customer or a value fails to parse. getLogo loads the customer's locally stored logo
 * through LogoManager and falls back to the bundled drawable. invalidate empties all three fields
 * so the next getter reloads them, and delete removes the stored logo before invalidating. All
 * methods that touch the state are synchronized on the class.
 */
package uk.co.obsania.solacelivetracking.customTheme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.file.bitmap.LogoManager;
import uk.co.obsania.solacelivetracking.model.Customer;
import uk.co.obsania.solacelivetracking.realm.RealmCustomer;

public class CustomThemeManager {

	private static Bitmap logo;
	private static Integer primaryColour;
	private static Integer secondaryColour;

	public static synchronized void init() {
		// Clearing first means a colour that fails to parse falls back to the default instead of
		// keeping the previous customer's value, and the cached logo is dropped too.
		invalidate();
		Customer customer = RealmCustomer.getLoggedInCustomer();

		if (customer != null) {
			try {
				// Stored colours are hex without the '#', for example "313A49". A null value
				// becomes "#null", which parseColor rejects, so the field stays null and gets the
				// default below.
				primaryColour = Color.parseColor("#" + customer.getPrimaryColour());
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				secondaryColour = Color.parseColor("#" + customer.getSecondaryColour());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (primaryColour == null) {
			primaryColour = Color.parseColor("#313A49");
		}

		if (secondaryColour == null) {
			secondaryColour = Color.parseColor("#ffffff");
		}
	}

	public synchronized static Bitmap getLogo(Context context) {
		if (logo == null) {
			Customer customer = RealmCustomer.getLoggedInCustomer();

			if (customer != null &&
			    customer.getLogoId() != null) {
				LogoManager manager = new LogoManager(context);
				logo = manager.getLogoLocal(customer.getLogoId());
			}

			// Covers both the case with no customer or logo id and the case where the local lookup
			// left the logo null.
			if (logo == null) {
				logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
			}
		}

		return logo;
	}

	public synchronized static int getPrimaryColour() {
		// Calling init here is allowed because the class lock is reentrant. Note that init also
		// clears the cached logo.
		if (primaryColour == null) {
			init();
		}

		return primaryColour;
	}

	public static String getPrimaryColourHexString() {
		// Masking removes the alpha byte, so only six upper-case RGB hex digits remain: the
		// default 0xFF313A49 gives "313A49".
		return String.format("%06X", getPrimaryColour() & 0xFFFFFF);
	}

	public synchronized static int getSecondaryColour() {
		if (secondaryColour == null) {
			init();
		}

		return secondaryColour;
	}

	public static String getSecondaryColourHexString() {
		return String.format("%06X", getSecondaryColour() & 0xFFFFFF);
	}

	public synchronized static void invalidate() {
		primaryColour = null;
		secondaryColour = null;
		logo = null;
	}

	public synchronized static void delete(Context context) {
		Customer customer = RealmCustomer.getLoggedInCustomer();

		if (customer != null &&
		    customer.getLogoId() != null) {
			LogoManager manager = new LogoManager(context);
			manager.deleteLogo(customer.getLogoId());
		}

		// Clearing the cache after deleting the file means the next getLogo reloads, and it falls
		// back to the drawable if the local logo can no longer be found.
		invalidate();
	}
}
