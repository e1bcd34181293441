/*
 * Builds the app's tile menu from a menu configuration: a grid that slides between expanded and
 * collapsed, plus a bottom navigation row. refreshMenu loads the stored configuration, fills gaps
 * with defaults built from subscription flags and the stored customer record, then binds each item
 * to a view whose tag is its action string. Taps go through onClick to the host activity, which
 * must implement CustomUIListener. Icons come from a bundled resource map, or are fetched on a
 * background thread and posted back through the shared main-thread handler. onCreateView binds the
 * views that refreshMenu, setMenuExpanded, setChromeVisible and onLayoutReady then use.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import images.ContextImageUrlBuilder;
import images.ImageLoader;
import images.ImageUrlBuilder;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import menuconfig.CustomUiManager;
import menuconfig.MenuConfig;

import menuitem.MenuGroup;
import menuitem.MenuItem2;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import app.model.CustomerRecord;
import app.model.User2;

import theme.CacheCleaner;

import uk.co.obsania.solacelivetracking.customUI.view.CustomGridRowView;
import uk.co.obsania.solacelivetracking.customUI.view.CustomGridView;
import uk.co.obsania.solacelivetracking.model.Customer;
import uk.co.obsania.solacelivetracking.model.Person;
import uk.co.obsania.solacelivetracking.model.UserSubscription;

import app.geofence.AppUtils;
import app.geofence.GuidUtils;
import app.geofence.MarkerIcons;

import ui.widget.FixedImageTextView;

public class CustomUIFragment extends Fragment implements View.OnClickListener {
	/**
	 * Shared by every instance; background icon fetches post their view updates through it,
	 * because views may only be touched on the main thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Built once per class load and read by setButtonIconById and setImageIconById before they
	 * fall back to fetching an icon.
	 */
	private static final HashMap<String, Integer> iconResources = MarkerIcons.createIconMap();

	private ConstraintLayout rootLayout;
	private CustomGridView gridView;
	private CustomGridRowView bottomRowView;
	private ImageButton chevronButton;

	private MenuConfig currentMenu;
	/**
	 * Starts true, and setMenuExpanded acts only when the requested value differs, so a first call
	 * with true changes nothing.
	 */
	private boolean menuExpanded = true;

	// defaults ================================================================================

	private static void mergeWithDefaults(MenuConfig config) {
		// Fills the given config in place. A full default config is built on every call, which
		// reads the customer record through buildDefaultMenu even when only SOS fields are
		// missing. A missing SOS item takes the default whole; a present one only gets its null
		// fields filled, one by one.
		MenuConfig defConfig = buildDefaultConfig();

		// sos button
		if (config.sosItem == null) {
			config.sosItem = defConfig.sosItem;
		} else {
			if (config.sosItem.getAction() == null) {
				config.sosItem.setAction(defConfig.sosItem.getAction());
			}
			if (config.sosItem.getBackgroundColour() == null) {
				config.sosItem.setBackgroundColour(defConfig.sosItem.getBackgroundColour());
			}
			if (config.sosItem.getTitle() == null) {
				config.sosItem.setTitle(defConfig.sosItem.getTitle());
			}
			if (config.sosItem.getTextColour() == null) {
				config.sosItem.setTextColour(defConfig.sosItem.getTextColour());
			}
			if (config.sosItem.getIconId() == null) {
				config.sosItem.setIconId(defConfig.sosItem.getIconId());
			}

		}

		// menu items
		if (config.menuGroup == null) {

			config.menuGroup = defConfig.menuGroup;
		} else {
			// This is the group's own list, so the removals and additions below change the config
			// directly.
			final ArrayList<MenuItem2> menuItems = config.menuGroup.getItems();
			// Invalid items are collected first and removed in a second pass, because removing
			// inside the for-each loop would throw ConcurrentModificationException.
			ArrayList<MenuItem2> invalidMenuItems = new ArrayList<>();
			for (MenuItem2 menuItem : menuItems) {
				if (menuItem.getAction() == null ||
					!ActionUtils.isValidAction(menuItem.getAction()) ||
					!ActionUtils.isActionEnabled(menuItem.getAction())) {

					invalidMenuItems.add(menuItem);
				}
			}

			for (MenuItem2 invalidMenuItem : invalidMenuItems) {
				menuItems.remove(invalidMenuItem);
			}

			// Padding happens only when fewer than three usable items remain. When a "menu" item
			// exists, fillers are inserted before the last item rather than appended.
			if (menuItems.size() < 3) {
				boolean hasMenuItem = false;
				for (MenuItem2 menuItem2 : menuItems) {
					if (menuItem2.getAction().equals("menu")) {
						hasMenuItem = true;
						break;
					}
				}
				// The number of fillers is fixed before the loop; a "menu" item added below counts
				// towards the three.
				final int missing = 3 - menuItems.size() - (hasMenuItem ? 0 : 1);
				// Example: one valid non-menu item gives missing = 3 - 1 - 1 = 1, so
				// "newsAndReports" is added, then "menu", for three. A lone "menu" item gives
				// missing = 2, so both fillers go in before it. An empty list gives 2 fillers plus
				// "menu". Only cases 0 and 1 exist, and missing never exceeds 2.
				for (int i = 0; i < missing; i++) {
					switch (i) {
						case 0:
							if (hasMenuItem) {
								menuItems.add(menuItems.size() - 1, createMenuItem("newsAndReports", "News and Reports", UUID.fromString("bf12668f-06bb-46d4-9ef2-f33D10a037fa")));
							} else {
								menuItems.add(createMenuItem("newsAndReports", "News and Reports", UUID.fromString("bf12668f-06bb-46d4-9ef2-f33D10a037fa")));
							}
							break;
						case 1:
							if (hasMenuItem) {
								menuItems.add(menuItems.size() - 1, createMenuItem("notification", "Notifications", UUID.fromString("70d90fd4-a19e-11ea-bb37-0242ac130002")));
							} else {
								menuItems.add(createMenuItem("notification", "Notifications", UUID.fromString("70d90fd4-a19e-11ea-bb37-0242ac130002")));
							}
					}
				}
				if (!hasMenuItem) {
					menuItems.add(createMenuItem("menu", "Menu", UUID.fromString("acafb559-5ef6-4f5e-ac93-702fd1491dee")));
				}
			}
		}
		// Runs on both the merged and the default path, swapping "support" for a trip check item
		// when the subscription allows it.
		UserSubscription userSubscription = UserSubscription.getCurrentSubscription();
		if (userSubscription.isTripCheck()) {
			insertTripCheck(config.menuGroup.getItems());
		}
	}

	private void populateBottomRow(MenuConfig menuConfig, CustomGridRowView bottomRow) {
		// Cleared first so that repeated refreshMenu calls do not stack duplicate children.
		bottomRow.clear();

		final UserSubscription userSubscription = SubscriptionCache.getSubscription();
		final int maxCount;
		// With an SOS subscription and an SOS item, at most four group items are taken, leaving a
		// slot for SOS. Otherwise up to five are taken. Example: nine items with SOS gives items
		// 0–3 plus SOS.
		if (userSubscription.isSOS() && menuConfig.sosItem != null) {
			maxCount = Math.min(menuConfig.menuGroup.getItems().size(), 4);
		} else {
			maxCount = Math.min(menuConfig.menuGroup.getItems().size(), 5);
		}
		// A copy of the sublist, so appending SOS or an extra item below leaves the group's list
		// unchanged.
		final ArrayList<MenuItem2> items = new ArrayList<>(menuConfig.menuGroup.getItems().subList(0, maxCount));

		if (menuConfig.sosItem != null) {
			// Writes the localised title back into the config item. populateGrid runs before this
			// in refreshMenu, so the grid's SOS button was bound with the title as it stood
			// before.
			menuConfig.sosItem.setTitle(menuConfig.sosItem.localise(menuConfig.sosItem.getTitle()));
			items.add(menuConfig.sosItem);
		} else if (menuConfig.menuGroup.getItems().size() > maxCount) {
			// With no SOS item and more than maxCount group items, the item at index maxCount is
			// added too. Example: eight items and no SOS subscription give maxCount 5, plus item
			// 5, for six tiles.
			items.add(menuConfig.menuGroup.getItems().get(maxCount));
		}

		// Items whose action is "sos" or "sosCountdown" are dropped unless the subscription has
		// SOS or the customer id matches one of the two listed ids.
		for (MenuItem2 menuItem : items) {
			// SOS items only appear with an SOS subscription, except for these two customers
			if (Customer.getCustomerId().equals("68647e3c-583c-11ec-bf63-0242ac130002") || Customer.getCustomerId().equals("0ba1004f-74df-fa24-9fe4-bafc3987adfd") || userSubscription.isSOS() || (!menuItem.getAction().equals("sosCountdown") && !menuItem.getAction().equals("sos"))) {
				FixedImageTextView itemView = new FixedImageTextView(bottomRow.getContext());
				bindItemView(menuItem, itemView);
				bottomRow.addChild(itemView);
			}
		}
		// A missing or unreadable group colour falls back to the default background colour.
		bottomRow.setBackgroundColor(menuConfig.menuGroup.getBackgroundColour() != null ? parseColor(menuConfig.menuGroup.getBackgroundColour()) : CacheCleaner.defaultBackgroundColour());
	}

	private void populateGrid(MenuConfig menuConfig, CustomGridView gridView) {
		// bindButton returns at once for a null SOS item, so the button keeps its earlier tag and
		// text and is only hidden. refreshMenu later sets this button's visibility again from the
		// subscription.
		bindButton(menuConfig.sosItem, gridView.getBottomButton());

		if (menuConfig.sosItem == null) {
			gridView.getBottomButton().setVisibility(View.INVISIBLE);
		} else {
			gridView.getBottomButton().setVisibility(View.VISIBLE);
			gridView.getBottomButton().setCompoundDrawablesWithIntrinsicBounds(
					ContextCompat.getDrawable(getContext(), R.drawable.ic_call_holo), null, null, null);
		}

		// The queue is drained one row at a time, in rowSize chunks. Example: eight items with row
		// size 3 give rows of 3, 3 and 2.
		ArrayDeque<MenuItem2> menuItemQueue = new ArrayDeque<>(menuConfig.menuGroup.getItems());
		ArrayList<List<FixedImageTextView>> rowItemsList = new ArrayList<>();
		while (menuItemQueue.size() > 0) {

			// populate row
			int numToTake = Math.min(menuConfig.menuGroup.getRowSize(), menuItemQueue.size());
			ArrayList<FixedImageTextView> rowItems = new ArrayList<>(numToTake);
			for (int i = 0; i < numToTake; i++) {
				MenuItem2 menuItem = menuItemQueue.poll();
				FixedImageTextView itemView = new FixedImageTextView(gridView.getContext());
				bindItemView(menuItem, itemView);
				rowItems.add(itemView);
			}
			rowItemsList.add(rowItems);
		}
		gridView.setRows(rowItemsList);

		// The bottom container and the dynamic layout share one colour, so the grid reads as a
		// single surface.
		final int backgroundColour = menuConfig.menuGroup.getBackgroundColour() != null
			? parseColor(menuConfig.menuGroup.getBackgroundColour())
			: CacheCleaner.defaultBackgroundColour();
		gridView.getBottomContainer().setBackgroundColor(backgroundColour);
		gridView.getDynamicLinearLayout().setBackgroundColor(backgroundColour);

		// The colour is turned back into hex and given the "99" alpha prefix. substring(1) drops
		// the first character because parseColorOrFallback prepends its own "#".
		final String hdxColour = AppUtils.formatHexColour(backgroundColour);
		final String transparentHdxColour = AppUtils.withAlpha("99", hdxColour).substring(1);
		gridView.getTopContainer().setBackgroundColor(parseColor(transparentHdxColour));

		// onClick forwards any non-null tag as an action, so tapping the grid sends the group id.
		// The default group's id is null, so taps on it forward nothing.
		gridView.setTag(menuConfig.menuGroup.getId());
		gridView.setOnClickListener(this);
	}

	private void bindButton(MenuItem2 menuItem, Button menuItemButton) {
		if (menuItem == null) {
			return;
		}

		// The tag carries the action string that onClick forwards to the host activity.
		menuItemButton.setTag(menuItem.getAction());
		menuItemButton.setOnClickListener(this);
		// A missing background here falls back to the default text colour, not the background
		// colour that bindItemView uses.
		menuItemButton.setBackgroundColor(
			menuItem.getBackgroundColour() != null
				? parseColor(menuItem.getBackgroundColour())
				: CacheCleaner.defaultTextColour());
		menuItemButton.setText(menuItem.getTitle() != null ? menuItem.getTitle() : "");

		// An unreadable text colour falls back to the default text colour, not to the background
		// fallback that parseColor applies.
		int textColour = (menuItem.getTextColour() != null
			? parseColorOrFallback(menuItem.getTextColour(), CacheCleaner.defaultTextColour())
			: CacheCleaner.defaultTextColour());
		menuItemButton.setTextColor(textColour);
		// Tints the drawables already on the button; setButtonIconById below then replaces the
		// left drawable with a new one.
		for (Drawable drawable : menuItemButton.getCompoundDrawables()) {
			if (drawable != null) {
				drawable.setColorFilter(new PorterDuffColorFilter(textColour, PorterDuff.Mode.SRC_IN));
			}
		}
		setButtonIconById(menuItem.getIconId(), menuItemButton);
	}

	private void bindItemView(MenuItem2 menuItem, FixedImageTextView itemView) {
		itemView.setTag(menuItem.getAction());
		itemView.setOnClickListener(this);
		// Tiles use the same binding rules as buttons, but a missing background falls back to the
		// default background colour.
		itemView.setBackgroundColor(
				menuItem.getBackgroundColour() != null
						? parseColor(menuItem.getBackgroundColour())
						: CacheCleaner.defaultBackgroundColour());
		itemView.getTextView()
				.setText(menuItem.getTitle() != null ? menuItem.getTitle() : "");
		int textColour = menuItem.getTextColour() != null
				? parseColorOrFallback(menuItem.getTextColour(), CacheCleaner.defaultTextColour())
				: CacheCleaner.defaultTextColour();
		itemView.getTextView().setTextColor(textColour);
		// The filter is set on the ImageView itself, not on one drawable, so icons set later also
		// get the text colour. This includes icons that arrive from background fetches.
		itemView.getImageView().setColorFilter(textColour, PorterDuff.Mode.SRC_IN);
		setImageIconById(menuItem.getIconId(), itemView.getImageView());
	}

	// private layout =============================================================================

	private static MenuItem2 createMenuItem(String action, String title, UUID iconId) {
		// A null background makes the binders use their default colour; the text colour is the
		// default item text colour.
		MenuItem2 menuItem2 = new MenuItem2();
		menuItem2.setAction(action);
		menuItem2.setBackgroundColour(null);
		menuItem2.setTitle(title);
		menuItem2.setTextColour(CacheCleaner.defaultItemTextColour());
		menuItem2.setIconId(iconId);
		return menuItem2;
	}

	private static Drawable defaultIcon(Context context) {
		// A placeholder icon, shown until a bundled or fetched icon replaces it, and left in place
		// when none is found.
		return AppCompatResources.getDrawable(context, R.drawable.ic_question_mark);
	}

	/**
	 * onAttach checks that the host activity implements this. onItemClick receives a view's tag
	 * string, and onMenuExpandedChanged runs after the new state is stored and the animation has
	 * begun.
	 */
	public interface CustomUIListener {
		void onItemClick(String action);

		void onMenuExpandedChanged(boolean expanded);
	}

	/**
	 * WELCOME makes updateTitles show "Welcome"; NONE shows the customer name.
	 */
	public enum ContentMode {
		NONE(0),
		WELCOME(1);
		int value;

		ContentMode(int i) {
			this.value = i;
		}
	}

	// public interface ========================================================================

	@Override
	public void onClick(View view) {
		// Views without a tag are ignored, and nothing is forwarded while the fragment is detached
		// from its activity.
		String action = (String) view.getTag();
		if (action != null && getActivity() != null) {
			((CustomUIListener) getActivity()).onItemClick(action);
		}
	}

	// object interface ========================================================================

	public MenuConfig getCurrentMenu() {
		// Null until refreshMenu has run with a view and a context.
		return currentMenu;
	}

	/**
	 * Returns the menu configuration, or creates one based on defaults. This method never returns null.
	 */
	private static MenuConfig loadMenu(Context context) {
		// merge defaults
		CustomUiManager manager = new CustomUiManager(context);
		// The stored configuration may be null; it is then replaced by an empty MenuConfig for
		// mergeWithDefaults to fill.
		MenuConfig menuConfig = manager.getMenuConfig();
		if (menuConfig == null) {
			menuConfig = new MenuConfig();
		}
		mergeWithDefaults(menuConfig);
		return menuConfig;
	}

	private static MenuGroup buildDefaultMenu() {
		final MenuGroup group = new MenuGroup();
		// A null id makes populateGrid tag the grid with null, so taps on the grid itself forward
		// no action.
		group.setId(null);
		group.setBackgroundColour(CacheCleaner.defaultGroupBackgroundColour());
		group.setRowSize(3);

		UserSubscription userSubscription = SubscriptionCache.getSubscription();
		Customer customer = null;
		// Try-with-resources closes the Realm instance. The RuntimeException for a missing
		// customer record is not caught by the catch below, which handles only the two Realm
		// exceptions, so it leaves the method.
		try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
			CustomerRecord customerRecord = realm.where(CustomerRecord.class).findFirst();
			if (customerRecord != null) {
				customer = new Customer(customerRecord);
			} else {
				throw new RuntimeException("Customer is empty.");
			}
		} catch (RealmException | RealmFileException e) {
			e.printStackTrace();
		}


		final ArrayList<MenuItem2> items = group.getItems();
		// Items are added in display order, and each optional feature is added only when its
		// subscription flag is set.
		if (userSubscription.isCheckin()) {
			items.add(createMenuItem("checkIn", "Check in", UUID.fromString("817f4fa1-f40b-4ce3-99a4-b86871f62117")));
		}
		// A customer with a medical number gets separate Security and Medical tiles, and further
		// down gets no Support tile.
		if (customer.getMedicalNumber() != null && !customer.getMedicalNumber().isEmpty()) {
			items.add(createMenuItem("callOptionsPrompt", "Security", UUID.fromString("5463d8b9-4625-40a1-932b-3610fd0f1bc8")));
			items.add(createMenuItem("medicalCallOptionsPrompt", "Medical", UUID.fromString("5463d8b9-4625-40a1-932b-3610fd0f1bc8")));
		} else {
			items.add(createMenuItem("callOptionsPrompt", "Call", UUID.fromString("5463d8b9-4625-40a1-932b-3610fd0f1bc8")));
		}
		if (userSubscription.isAlerts()) {
			items.add(createMenuItem("alerts", "Alerts", UUID.fromString("d03ab65b-1139-4ecf-a853-a2557fbf37aa")));
		}
		if (userSubscription.isTracking()) {
			items.add(createMenuItem("startLocationTrackingPrompt", "Tracking", UUID.fromString("65e56443-347b-42d5-80ab-e1e48079d356")));
		}
		if (userSubscription.isCountryReports()) {
			items.add(createMenuItem("countryReports", "Countries", UUID.fromString("8b668c25-4954-4f24-bdc7-5117ec0cc934")));
		}
		if (userSubscription.isItinerary()) {
			items.add(createMenuItem("itinerary", "Itinerary", UUID.fromString("0dda094b-f2af-49ef-85a2-a160afaf3ae5")));
		}
		items.add(createMenuItem("settings", "Settings", UUID.fromString("b0614e1c-3b44-4192-bcd7-d818494f35eb")));
		if (customer.getMedicalNumber() == null || customer.getMedicalNumber().isEmpty()) {
			items.add(createMenuItem("support", "Support", UUID.fromString("64bd31d2-4d42-43ab-9a12-7f5275a85419")));
		}
		if (items.size() < 8) {
			int missing = 8 - items.size();
			// Example: five items give missing = 3. The loop runs for i = 0 to 3 and adds all four
			// fillers, for nine items, and "menu" makes ten. Cases exist only for 0–3, so any
			// larger i adds nothing.
			for (int i = 0; i <= missing; i++) {
				switch (i) {
					case 0:
						items.add(createMenuItem("newsAndReports", "News and Reports", UUID.fromString("bf12668f-06bb-46d4-9ef2-f33D10a037fa")));
						break;
					case 1:
						items.add(createMenuItem("notification", "Notifications", UUID.fromString("70d90fd4-a19e-11ea-bb37-0242ac130002")));
						break;
					case 2:
						items.add(createMenuItem("documents", "Documents", UUID.fromString("8b668c25-4954-4f24-Bdc7-5117ec0cc934")));
						break;
					case 3:
						items.add(createMenuItem("travelCheck", "TravelCheck", UUID.fromString("64bd31d2-4d42-43ab-9a12-7f5275a85419")));
						break;
				}
			}
		}
		items.add(createMenuItem("menu", "Menu", UUID.fromString("acafb559-5ef6-4f5e-ac93-702fd1491dee")));

		// trim to whole rows, keeping "menu" as the last item
		while (items.size() % group.getRowSize() != 0 && items.size() > group.getRowSize()) {
			items.remove(items.size() - 1);
		}
		// Trimming can remove "menu", so the last item is replaced by a fresh "menu" item. The
		// nine-item example then ends with the five originals, news, notifications, documents and
		// menu.
		MenuItem2 menuItem = items.get(items.size() - 1);
		if (!menuItem.getAction().equals("menu")) {
			items.remove(items.size() - 1);
			items.add(createMenuItem("menu", "Menu", UUID.fromString("acafb559-5ef6-4f5e-ac93-702fd1491dee")));
		}

		return group;
	}

	private static MenuConfig buildDefaultConfig() {
		MenuConfig config = new MenuConfig();
		config.sosItem = buildSosItem();
		config.menuGroup = buildDefaultMenu();
		return config;
	}

	private static MenuItem2 buildSosItem() {
		MenuItem2 menuItem2 = new MenuItem2();
		// Colours are hex without "#", because parseColorOrFallback adds it.
		menuItem2.setAction("sosCountdown");
		menuItem2.setBackgroundColour("AE1335");
		menuItem2.setTitle("SOS");
		menuItem2.setTextColour("ffffff");
		menuItem2.setIconId(UUID.fromString("33eb6cff-deca-4335-b2c6-0f5d8461fc73"));
		return menuItem2;
	}

	// event handling ======================================================================

	private void onChevronClick(View view) {
		// Expanding hides the chevron and bottom row; collapsing through the top container shows
		// them again.
		setMenuExpanded(true);
		setChromeVisible(false);
	}

	private void onTopContainerClick(View view) {
		setMenuExpanded(false);
		setChromeVisible(true);
	}

	private void onImageViewClick(View view) {
		// Tapping the top-left image opens the account details screen.
		Intent launch = new Intent(getContext(), ActivityAccountDetails.class);
		startActivity(launch);
	}

	private boolean onComplementTouch(View rootView, View view, MotionEvent event) {
		// Only the first event seen while the menu is expanded is consumed, because it collapses
		// the menu, and later events in that gesture return false. performClick runs only when
		// that first event is ACTION_UP.
		if (menuExpanded) {
			setMenuExpanded(false);
			setChromeVisible(true);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				rootView.performClick();
			}
			return true;
		} else {
			return false;
		}
	}

	// internal methods ================================================================================

	private void measureLayout(ValueChangeListener listener) {
		// Passes the bottom row's size in pixels. onLayoutReady posts this so that it runs after
		// layout, when the size is no longer zero.
		listener.onValueChanged(bottomRowView.getWidth(), bottomRowView.getHeight());
	}

	private static void setButtonBitmapIcon(Button menuItemButton, Bitmap bitmap) {
		// Intrinsic bounds are set here so the bitmap drawable gets a size from the bitmap itself.
		menuItemButton.setCompoundDrawablesWithIntrinsicBounds(
				new BitmapDrawable(menuItemButton.getResources(), bitmap),
				null, null, null);
	}

	private static void loadButtonIcon(ImageLoader imageLoader, UUID iconId, WeakReference<Button> menuItemButton) {
		// Runs off the main thread. The weak reference keeps a slow fetch from holding the button
		// alive, and the view update is posted to the main thread.
		Bitmap bitmap = imageLoader.fetchBitmap(GuidUtils.toCompactString(iconId));
		Button button = menuItemButton.get();
		if (bitmap != null && button != null) {
			mainHandler.post(() -> setButtonBitmapIcon(button, bitmap));
		}
	}

	private static void setImageViewBitmap(ImageView imageView, ImageView bitmapSource, Bitmap bitmap) {
		// bitmapSource is used only to supply resources for the drawable.
		imageView.setImageDrawable(
				new BitmapDrawable(bitmapSource.getResources(), bitmap));
	}

	private static void loadImageIcon(ImageLoader imageLoader, UUID iconId, WeakReference<ImageView> bitmapRef, ImageView src) {
		// The bitmap is drawn into src, while the weakly held view supplies resources and decides
		// whether the post happens at all.
		Bitmap bitmap = imageLoader.fetchBitmap(GuidUtils.toCompactString(iconId));
		ImageView imageView = bitmapRef.get();
		if (bitmap != null && imageView != null) {
			mainHandler.post(() -> setImageViewBitmap(src, imageView, bitmap));
		}
	}

	/**
	 * Any unreadable colour passed here becomes the default background colour.
	 */
	private static int parseColor(String hexColour) {
		// Example: "AE1335" becomes "#AE1335" and parses. A null colour becomes "#null", which
		// throws and yields the fallback.
		return parseColorOrFallback(hexColour, CacheCleaner.defaultBackgroundColour());
	}

	private static int parseColorOrFallback(String hexColour, int fallback) {
		try {
			// Color.parseColor accepts "#RRGGBB" or "#AARRGGBB"; anything else throws
			// IllegalArgumentException, which is caught here.
			return Color.parseColor("#" + hexColour);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return fallback;
		}
	}

	private static void insertTripCheck(ArrayList<MenuItem2> menuItemList) {
		// Only the first "support" item is replaced, and in place, so it keeps its position. With
		// no "support" item the list is left unchanged.
		int supportIndex = -1;
		for (MenuItem2 menuItem : menuItemList) {
			if (menuItem.getAction().equals("support")) {
				supportIndex = menuItemList.indexOf(menuItem);
				break;
			}
		}

		if (supportIndex != -1) {
			MenuItem2 tripCheck = createMenuItem("tripCheck", "Trip Check", UUID.fromString("D01A633A-C795-11EB-B8BC-0242AC130003"));
			menuItemList.remove(supportIndex);
			menuItemList.add(supportIndex, tripCheck);
		}
	}

	private static void setButtonIconById(UUID iconId, Button menuItemButton) {
		// The placeholder is set first, so a null id or a failed fetch leaves the question-mark
		// icon showing.
		menuItemButton.setCompoundDrawables(defaultIcon(menuItemButton.getContext()), null, null, null);
		if (iconId == null) {
			return;
		}

		// Bundled icons are preferred; only ids missing from the map are fetched.
		Integer resId = MarkerIcons.getIconResource(iconResources, iconId);

		if (resId != null) {
			menuItemButton.setCompoundDrawables(
					ContextCompat.getDrawable(menuItemButton.getContext(), resId),
					null, null, null);
		} else {
			WeakReference<Button> menuItemBtnRef = new WeakReference<>(menuItemButton);
			ImageLoader imageLoader = new ImageLoader(menuItemButton.getContext());

			// AsyncTask.execute queues the fetch on AsyncTask's serial background executor, so
			// icon fetches run one at a time.
			AsyncTask.execute(() -> loadButtonIcon(imageLoader, iconId, menuItemBtnRef));
		}
	}

	private static void setImageIconById(UUID iconId, ImageView imageView) {
		// Same order as setButtonIconById: placeholder first, then a bundled icon, then a
		// background fetch.
		imageView.setImageDrawable(defaultIcon(imageView.getContext()));

		if (iconId == null) {
			return;
		}

		Integer resId = MarkerIcons.getIconResource(iconResources, iconId);

		if (resId != null) {
			imageView.setImageDrawable(
					ContextCompat.getDrawable(imageView.getContext(), resId));
		} else {
			WeakReference<ImageView> imageViewRef = new WeakReference<>(imageView);
			ImageLoader imageLoader = new ImageLoader(imageView.getContext());

			AsyncTask.execute(() -> loadImageIcon(imageLoader, iconId, imageViewRef, imageView));
		}
	}

	private void updateTitles(ContentMode contentMode) {
		// Fallback user name, used when no user record exists or the database cannot be opened.
		String people = getString(R.string.app_name) + " User";
		try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {

			User2 user = realm.where(User2.class).findFirst();
			Person person = user != null ? new Person(user) : null;
			// getName receives the fallback and returns the name to display.
			people = person != null ? person.getName(people) : people;
		} catch (RealmException | RealmFileException e) {
			e.printStackTrace();
		}

		String title;
		if (contentMode == ContentMode.WELCOME) {
			title = "Welcome";
		} else {

			Customer customer = null;
			try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
				CustomerRecord customerRecord = realm.where(CustomerRecord.class).findFirst();
				if (customerRecord != null) {
					customer = new Customer(customerRecord);
				}
			} catch (RealmException | RealmFileException e) {
				e.printStackTrace();
			}

			title = customer != null
					? customer.getCustomerName()
					: null;
			// With no customer record or customer name, the supertitle is set to an empty string.
			title = title != null ? title : "";
		}

		gridView.getSuperTextView().setText(title);
		gridView.getTitleTextView().setText(people);
	}

	public void setMenuExpanded(boolean menuExpanded) {
		// Does nothing before onCreateView or after detach, so early calls do not change the
		// stored state.
		if (getView() == null || getActivity() == null) {
			return;
		}

		if (menuExpanded != this.menuExpanded) {
			this.menuExpanded = menuExpanded;

			final Transition changeBounds = new ChangeBounds();
			changeBounds.setInterpolator(new LinearInterpolator());
			changeBounds.setDuration(250L);
			// The top container and chevron are disabled for the 250 ms animation so it cannot be
			// toggled again mid-way. When it ends, the titles switch from "Welcome" to the
			// customer name.
			changeBounds.addListener(new Transition.TransitionListener() {
				@Override
				public void onTransitionCancel(Transition transition) {

				}

				@Override
				public void onTransitionEnd(Transition transition) {
					gridView.getTopContainer().setEnabled(true);
					chevronButton.setEnabled(true);
					updateTitles(ContentMode.NONE);
				}

				@Override
				public void onTransitionPause(Transition transition) {

				}

				@Override
				public void onTransitionStart(Transition transition) {
					gridView.getTopContainer().setEnabled(false);
					chevronButton.setEnabled(false);
				}

				@Override
				public void onTransitionResume(Transition transition) {

				}
			});
			// Must come before applyTo so that the constraint change is animated rather than
			// applied at once.
			TransitionManager.beginDelayedTransition(rootLayout, changeBounds);

			ConstraintSet constraintSet = new ConstraintSet();
			constraintSet.clone(rootLayout);
			// All of the grid's constraints are rebuilt. Expanded pins its bottom to the parent's
			// bottom; collapsed pins its top to the parent's bottom, which places it below the
			// visible area.
			constraintSet.clear(gridView.getId());
			constraintSet.constrainWidth(gridView.getId(), ConstraintSet.MATCH_CONSTRAINT);
			constraintSet.constrainHeight(gridView.getId(), ConstraintSet.WRAP_CONTENT);
			constraintSet.connect(gridView.getId(), ConstraintSet.START, rootLayout.getId(), ConstraintSet.START);
			constraintSet.connect(gridView.getId(), ConstraintSet.LEFT, rootLayout.getId(), ConstraintSet.LEFT);
			constraintSet.connect(gridView.getId(), ConstraintSet.END, rootLayout.getId(), ConstraintSet.END);
			constraintSet.connect(gridView.getId(), ConstraintSet.RIGHT, rootLayout.getId(), ConstraintSet.RIGHT);
			if (menuExpanded) {
				constraintSet.connect(gridView.getId(), ConstraintSet.BOTTOM, rootLayout.getId(), ConstraintSet.BOTTOM);
			} else {
				constraintSet.connect(gridView.getId(), ConstraintSet.TOP, rootLayout.getId(), ConstraintSet.BOTTOM);
			}
			constraintSet.applyTo(rootLayout);

			((CustomUIListener) getActivity()).onMenuExpandedChanged(this.menuExpanded);
		}
	}

	public void onLayoutReady(final ValueChangeListener listener) {
		// Posting to the bottom row runs the measurement after the pending layout pass.
		bottomRowView.post(() -> measureLayout(listener));
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Fails at attach time when the host does not implement CustomUIListener, so the unchecked
		// casts in onClick and setMenuExpanded hold afterwards.
		try {
			CustomUIListener hostActivity = (CustomUIListener) getActivity();
		} catch (ClassCastException e) {
			throw new IllegalStateException("Activity must be: " + CustomUIListener.class.getSimpleName());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_custom_ui, container, false);

		// These fields are bound here, and the public methods that use them depend on this having
		// run first.
		rootLayout = rootView.findViewById(R.id.customUIConstraintLayout);
		gridView = rootView.findViewById(R.id.customGridView);
		bottomRowView = rootView.findViewById(R.id.bottomNavigationView);
		chevronButton = rootView.findViewById(R.id.chevronImageButton);
		View complementView = rootView.findViewById(R.id.customGridViewComplement);

		chevronButton.setOnClickListener(v -> onChevronClick(v));
		gridView.getTopContainer().setOnClickListener(v -> onTopContainerClick(v));
		gridView.getImageViewTL().setOnClickListener(v -> onImageViewClick(v));
		// The complement view covers the area outside the grid, so touching it while the menu is
		// expanded collapses the menu.
		complementView.setOnTouchListener((v, e) -> onComplementTouch(rootView, v, e));

		// Titles show "Welcome" until the first expand or collapse animation ends.
		updateTitles(ContentMode.WELCOME);
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public void setChromeVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden views take up no layout space.
		chevronButton.setVisibility(visible ? View.VISIBLE : View.GONE);

		bottomRowView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void refreshMenu() {
		if (getView() == null || getContext() == null) {
			return;
		}

		// The menu is rebuilt from storage on each refresh, so configuration and subscription
		// changes take effect.
		currentMenu = loadMenu(getContext());
		populateGrid(currentMenu, gridView);
		populateBottomRow(currentMenu, bottomRowView);

		final UserSubscription userSubscription = SubscriptionCache.getSubscription();
		// The SOS button's visibility set in populateGrid is overridden here, by customer id and
		// then by subscription.
		if (Customer.getCustomerId().equals("68647e3c-583c-11ec-bf63-0242ac130002") || Customer.getCustomerId().equals("0ba1004f-74df-fa24-9fe4-bafc3987adfd")) {
			gridView.getBottomButton().setVisibility(View.VISIBLE);
		} else {
			gridView.getBottomButton().setVisibility(userSubscription.isSOS() ? View.VISIBLE : View.GONE);
		}
		chevronButton.setColorFilter(getResources().getColor(R.color.colorPrimary),
				PorterDuff.Mode.SRC_IN);

		final int textColour = CacheCleaner.defaultTextColour();
		gridView.getSuperTextView().setTextColor(textColour);
		gridView.getTitleTextView().setTextColor(textColour);

		ImageUrlBuilder urlBuilder = new ContextImageUrlBuilder(this.getContext());

		Person person = null;
		// A failure to open the database leaves person null and skips the profile picture.
		try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
			User2 user = realm.where(User2.class).findFirst();
			person = new Person(user);
		} catch (RealmException | RealmFileException e) {
			e.printStackTrace();
		}

		if (person != null && person.getProfilePictureId() != null) {

			// Picasso loads the picture asynchronously and applies the circle crop before it sets
			// the image.
			Picasso.get()
					.load(urlBuilder.buildUrl(person.getProfilePictureId()))
					.transform(new CircleCropTransformation())
					.into(gridView.getImageViewTL());
		}
		updateTitles(ContentMode.WELCOME);
	}

	/**
	 * Crops a bitmap to a centred circle.
	 */
	public class CircleCropTransformation implements Transformation {
		@Override
		public Bitmap transform(Bitmap bitmap) {
			// Example: a 200×100 bitmap gives dim 100 and offsets (50, 0), so the centre square is
			// kept.
			int dim = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap crop = Bitmap.createBitmap(bitmap,
					(bitmap.getWidth() - dim) / 2,
					(bitmap.getHeight() - dim) / 2,
					dim, dim);
			// createBitmap can return the source bitmap itself, so the input is recycled only when
			// a new bitmap was made, as Picasso requires when a transformation returns a different
			// bitmap.
			if (crop != bitmap) {
				bitmap.recycle();
			}
			Bitmap dst = Bitmap.createBitmap(dim, dim, crop.getConfig());
			Canvas canvas = new Canvas(dst);
			Paint paint = new Paint();
			// The clamped shader paints the square crop, and drawCircle keeps only the inscribed
			// circle, leaving the corners transparent.
			paint.setShader(new BitmapShader(crop, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			paint.setAntiAlias(true);
			canvas.drawCircle((float) dim / 2, (float) dim / 2, (float) dim / 2, paint);
			crop.recycle();
			return dst;
		}

		@Override
		public String key() {
			// Picasso uses this key in its cache key. Every instance returns the same value, so
			// they all count as the same transformation.
			return "circle";
		}
	}
}
