/*
 * Lets a user build a manual itinerary from travellers and travel or hotel reservations, post it
 * to the server and store it locally. A two-tab pager shows a traveller list and a travel list.
 * The activity owns the shared TripGroup: it adds users picked in a search fragment and merges
 * reservations returned by the travel and hotel editors, matching them by id. Save opens a summary
 * dialog with this activity as its listener. Its save callback creates a SaveItineraryTask, whose
 * constructor turns the group into one item per traveller per reservation and builds the JSON
 * body. A successful request writes those items to Realm, and the result panel then lets the user
 * retry or hand the items back to the caller.
 */
package uk.co.obsania.solacelivetracking.manualItinerary;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskCallback;

import app.booking.Booking;
import app.booking.Reservation;
import app.booking.TripGroup;
import app.dialog.MessageDialog;
import app.geofence.NetworkUtils;
import app.model.ItineraryItemRecord;
import uk.co.obsania.solacelivetracking.model.ItineraryStatus;
import app.model.ItineraryType2;
import app.model.LoginSessionSettings;
import app.ticks.LabelEntry;
import app.ticks.ManualItineraryDialog;

import selection.ItemSelectContract;

import io.realm.Realm;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import com.jalverex.android.util.UTCFormatter;

import theme.CacheCleaner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.CustomThemeActivity;
import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.TopUsersSearchFragment;
import uk.co.obsania.solacelivetracking.model.ItineraryItem;
import uk.co.obsania.solacelivetracking.model.User;
import uk.co.obsania.solacelivetracking.SecurePreferencesManager;

public class ActivityManualItinerary extends CustomThemeActivity implements
		ItemSelectContract.ItemSelectListener<User>, ManualItineraryDialog.ItineraryDialogListener, TaskCallback {
	
	/**
	 * Maps each page position to the fragment currently instantiated there, so the activity can
	 * call refresh methods on the live traveller and travel fragments rather than on new,
	 * unattached instances from getItem.
	 */
	private static class ItineraryPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Filled in instantiateItem and cleared in destroyItem, so it holds only fragments the
		 * pager currently has.
		 */
		private SparseArray<Fragment> fragments = new SparseArray<>();
		
		public ItineraryPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			fragments.remove(position);
			super.destroyItem(container, position, object);
		}
		
		@Override
		public int getCount() {
			// Reads the static tabEntries, so onCreate must assign it before the adapter is set on
			// the pager; with the two entries built there, this returns 2.
			return tabEntries.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabEntries[position].label;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass may hand back a fragment restored from saved state rather than one
			// from getItem, so the instance actually returned is the one recorded.
			Fragment f = (Fragment)super.instantiateItem(container, position);
			fragments.put(position, f);
			return f;
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			// Position 0 is the traveller list and 1 the travel list, in the same order as
			// tabEntries; any other position gives null.
			switch(position) {
				case 0:
					f = new TravellerListFragment();
					break;
				case 1:
					f = new ManualTravelFragment();
					break;
			}
			return f;
		}
		
		/**
		 * Returns null for a position whose fragment has not been instantiated or has since been
		 * destroyed.
		 */
		public Fragment getFragment(int position) {
			return fragments.get(position);
		}
		
	}
	
	/**
	 * Posts the manual itinerary. All request data is built in the constructor, so the caller must
	 * check buildError before executing.
	 */
	private static class SaveItineraryTask extends SolaceApiTask {
		
		/**
		 * One item per traveller per reservation; read by the activity after success and written
		 * to Realm in onPostExecute.
		 */
		private List<ItineraryItem> items = null;
		/**
		 * Non-null means the body could not be built and the request must not be sent;
		 * onSaveClicked reports it through onAsyncTaskFinished instead.
		 */
		private Exception buildError = null;
		
		public SaveItineraryTask(String authCode, TripGroup tripGroup) {
			// The session user's UUID goes in the query string; String.format writes "null" when
			// there is no session.
			super(authCode, "itinerary/manualItinerary",
					String.format("userId=%s&", LoginSessionSettings.getSessionUuid()));
			
			this.setHttpMethod(HttpTask.HttpMethod.POST);
			
			// Items are built before the body because buildRequestBody reads them, and the same
			// list is later stored locally, so server and local data share one source.
			items = buildItineraryItems(
					LoginSessionSettings.getSessionUuid() == null ? null : LoginSessionSettings.getSessionUuid().toString(),
							tripGroup);
			
			JSONObject body = buildRequestBody(tripGroup, items);
			this.setHttpBody(new HttpTask.RawBody(jsonAsBytes(body), "application/json"));
		}
		
		/**
		 * Must run inside a Realm transaction, which onPostExecute supplies; copyToRealmOrUpdate
		 * updates a stored record with the same primary key instead of failing.
		 */
		private void insertItems(Realm realm) {
			for(ItineraryItem item : items)
				realm.copyToRealmOrUpdate(new ItineraryItemRecord(item));
		}
		
		/**
		 * Example: 2 travellers and 3 reservations, one of them a hotel, give 6 items; the body
		 * then gets 2 trips (the first traveller's two travel items), 2 traveller ids and 1 hotel
		 * stay.
		 */
		private JSONObject buildRequestBody(TripGroup tripGroup, List<ItineraryItem> items) {
			JSONObject body = new JSONObject();
			
			JSONArray jsonTrips = new JSONArray();
			JSONArray jsonTravellers = new JSONArray();
			JSONArray jsonHotels = new JSONArray();
			
			// The Realm instance is needed to look up itinerary type names and is closed when the
			// block ends.
			try(Realm realm = Realm.getInstance(SolaceDB.getConfig());) {
				
				try {
					
					// Trips carry no user id: the server adds each one for every traveller, so each
					// travel reservation is sent once, from the first traveller's items.
					for(ItineraryItem item : items) {
						// Items arrive grouped by traveller because buildItineraryItems loops over
						// users outermost; with an empty list, items.get(0) is never reached
						// because the loop body does not run.
						JSONObject trip = new JSONObject();
						JSONObject itineraryType = new JSONObject();
						JSONObject arrival = new JSONObject();
						JSONObject details = new JSONObject();
						JSONObject departure = new JSONObject();
						
						// Hotel stays are sent from the trip group's reservations below
						if(!item.isHotel() && item.getUserId().equals(items.get(0).getUserId())) {
							// If no stored type matches the id, type is null and the next line
							// throws. The catch below then skips the three body.put calls and
							// records the error, so the save is reported as failed and not sent.
							ItineraryType2 type = realm.where(ItineraryType2.class)
									.equalTo("itineraryTypeId", item.getItineraryTypeId()).findFirst();
							String typeName = type.getItineraryTypeName();
							
							// The id is upper-cased for the server, while the Realm lookup above
							// uses the id as stored.
							itineraryType.put("itineraryTypeId", item.getItineraryTypeId().toUpperCase());
							itineraryType.put("itineraryTypeName", typeName);
							
							JSONObject arrivalLocation = new JSONObject();
							arrivalLocation.put("latitude", item.getArrivalLatitude());
							arrivalLocation.put("locationName", item.getArrivalLocation());
							arrivalLocation.put("longitude", item.getArrivalLongitude());
							arrivalLocation.put("countryId", item.getArrivalCountryId());
							arrivalLocation.put("cityId", item.getArrivalCityId());
							arrivalLocation.put("airportId", item.getArrivalAirportId());
							arrival.put("dateTime", UTCFormatter.dateToString(item.getArrivalDateTime_local()));
							arrival.put("location", arrivalLocation);
							
							JSONObject departureLocation = new JSONObject();
							departureLocation.put("latitude", item.getDepartureLatitude());
							departureLocation.put("locationName", item.getDepartureLocation());
							departureLocation.put("longitude", item.getDepartureLongitude());
							departureLocation.put("countryId", item.getDepartureCountryId());
							departureLocation.put("cityId", item.getDepartureCityId());
							departureLocation.put("airportId", item.getDepartureAirportId());
							departure.put("dateTime", UTCFormatter.dateToString(item.getDepartureDateTime_local()));
							departure.put("location", departureLocation);
							
							trip.put("itineraryType", itineraryType);
							trip.put("arrival", arrival);
							trip.put("details", details);
							trip.put("departure", departure);
							trip.put("ticketNumber", item.getTicketNumber());
							trip.put("bookingReference", item.getBookingReference());
							trip.put("flightNumber", item.getFlightNumber());
							trip.put("airlineId", item.getAirlineId());
							trip.put("company", item.getCompany());
							trip.put("vehicle", item.getVehicle());
							
							
							trip.put("tripId", 1);
							
							jsonTrips.put(trip);
						}
					}
				
					// Every traveller's id is listed once, in trip group order.
					for(User user : tripGroup.getUsers())
						jsonTravellers.put(user.getUserId());
					
					// Only hotel reservations are sent as hotel stays, which matches the items
					// that buildItineraryItems flags as hotels.
					for(Reservation res : tripGroup.getReservations()) {
						if(res.isHotel()) {
							// The reservation is wrapped as a Booking to read its premise name,
							// position, and start and end times.
							Booking hotel = new Booking(res);
							
							JSONObject hotelStay = new JSONObject();
							JSONObject hotelLocation = new JSONObject();
							
							hotelLocation.put("locationName", hotel.getPremiseName());
							hotelLocation.put("latitude", hotel.getLatLng().latitude);
							hotelLocation.put("longitude", hotel.getLatLng().longitude);
							
							hotelStay.put("location", hotelLocation);
							hotelStay.put("startDate", UTCFormatter.dateToString(hotel.getStartDateTime()));
							hotelStay.put("endDate", UTCFormatter.dateToString(hotel.getEndDateTime()));
							hotelStay.put("bookingReference", hotel.getReference());
							
							jsonHotels.put(hotelStay);
						}
					}
					
					body.put("trips", jsonTrips);
					body.put("travellers", jsonTravellers);
					body.put("hotelStays", jsonHotels);
				} catch(Exception e) {
					// Any failure in the loops above lands here, so the returned body still
					// exists; callers must test buildError, not the return value.
					buildError = e;
					Log.e("ActivityManualItinerary",
							"Failed to add itinerary. Trip No." + 1);
				}
			}
			
			return body;
		}
		
		/**
		 * userId is the session user, recorded as creator, and may be null; each traveller becomes
		 * the owner of its own items.
		 */
		public ArrayList<ItineraryItem> buildItineraryItems(String userId, TripGroup tripGroup) {
			ArrayList<ItineraryItem> itineraryItems = new ArrayList<ItineraryItem>();
			Date now = new Date();	
			String status = null;
			
			try(Realm realm = Realm.getInstance(SolaceDB.getConfig());) {

				// The status is looked up once per build, so every travel item shares it.
				List<ItineraryStatus> statuses = realm.where(ItineraryStatus.class).equalTo("itineraryStatusName", "Scheduled").findAll();
				// Fall back to a fixed status id when no "Scheduled" status is stored
				status = statuses.size() > 0 ? statuses.get(0).getItineraryStatusId() : "1A6459E9-CC3-24B1-B845-6A629F4F3891B";
			}

			// One item is built per traveller per reservation, so 2 travellers and 3 reservations
			// give 6 items. Hotel reservations become hotel items and all others become travel
			// items.
			for(User user : tripGroup.getUsers()) {
				for(Reservation res : tripGroup.getReservations()) {
					// A fresh item per traveller and reservation pair, so no fields carry over
					// between travellers.
					ItineraryItem item = new ItineraryItem();

					if(res.isHotel()) {
						// Hotel items reuse the reservation's id as itinerary id, so one hotel
						// gets the same id for every traveller; travel items below get a new
						// random UUID each time.
						item.setItineraryId(res.getId().toString());
						item.setUserId(user.getUserId().toString());
						item.setHotel(true);
						// Hotel items hold only dates, the departure place and references; no
						// type, status or arrival place is set.
						item.setDepartureDateTime_local(res.getDepartureDateTime());
						item.setArrivalDateTime_local(res.getArrivalDateTime());
						item.setDepartureLocation(res.getDeparturePlace().getName());
						item.setDepartureLatitude(res.getDeparturePlace().getLatLng().latitude);
						item.setDepartureLongitude(res.getDeparturePlace().getLatLng().longitude);
						item.setBookingReference(res.getBookingReference());
						item.setTicketNumber(res.getTicketNumber());
					} else {
					
						item.setItineraryId(UUID.randomUUID().toString());
						item.setUserId(user.getUserId().toString());
						item.setHotel(false);
						
						// The reservation's itinerary type id is the one that
						// buildRequestBody looks up in Realm.
						String typeId = res.getItineraryTypeId();
						item.setItineraryTypeId(typeId);
						item.setItineraryStatusId(status);
						item.setDepartureDateTime_local(res.getDepartureDateTime());
						item.setDepartureLocation(res.getDeparturePlace().getName());
						item.setDepartureLatitude(res.getDeparturePlace().getLatLng().latitude);
						item.setDepartureLongitude(res.getDeparturePlace().getLatLng().longitude);
						// Time zone fields are left null on travel items.
						item.setDepartureTimeZoneOffset(null);
						item.setDepartureTimeZoneName(null);
						item.setDepartureCountryId(res.getDepartureCountryId());
						item.setDepartureCityId(res.getDepartureCityId());
						item.setDepartureAirportId(res.getDepartureAirportId());
						item.setArrivalDateTime_local(res.getArrivalDateTime());
						item.setArrivalLocation(res.getArrivalPlace().getName());
						item.setArrivalLatitude(res.getArrivalPlace().getLatLng().latitude);
						item.setArrivalLongitude(res.getArrivalPlace().getLatLng().longitude);
						item.setArrivalTimeZoneOffset(null);
						item.setArrivalTimeZoneName(null);
						item.setArrivalCountryId(res.getArrivalCountryId());
						item.setArrivalCityId(res.getArrivalCityId());
						item.setArrivalAirportId(res.getArrivalAirportId());
						item.setBookingReference(res.getBookingReference());
						item.setFlightNumber(res.getFlightNumber());
						item.setAirlineId(res.getAirlineId());
						item.setTicketNumber(res.getTicketNumber());
						item.setCompany(res.getCompany());
						item.setVehicle(res.getVehicle());
					}
					
					// Applies to both branches, so all items built in one call carry the same
					// creation time.
					item.setCreatedDateTime(now);
					item.setCreatedBy(userId);
					item.setUpdatedDateTime(null);
					item.setUpdatedBy(null);
					item.setFileName(null);
					item.setTravellerName(user.getName());
					
					itineraryItems.add(item);
				}
			}
			
			return itineraryItems;
		}
		
		@Override
		protected void onPostExecute(Exception exception) {
			// Items are stored only when the request finished without an exception.
			super.onPostExecute(exception);
			
			if(exception == null) {
				try(Realm realm = Realm.getInstance(SolaceDB.getConfig());) {
					
					// The transaction commits after insertItems returns.
					realm.executeTransaction((tmprealm) -> insertItems(tmprealm));
					
				}
			}
		}
		
	}
	
	/**
	 * Static so the static pager adapter can read it; onCreate replaces it each time the activity
	 * is created.
	 */
	private static LabelEntry[] tabEntries;
	
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private Button saveButton;
	
	private ConstraintLayout savingLayout;
	private ProgressBar savingProgressBar;
	private TextView savingTextView;
	private ImageView savingImageView;
	private Button savingButton;
	
	private ItineraryPagerAdapter pagerAdapter;
	/**
	 * Shared model edited through the fragments, the editor results and the user search; its
	 * reservations and users drive the save button and the save task.
	 */
	protected TripGroup tripGroup = new TripGroup();
	
	/**
	 * Kept so a running fade can be cancelled before the next fade starts or on destroy.
	 */
	private ViewPropertyAnimator fadeAnimator = null;
	/**
	 * Non-null only from the start of a save until its result arrives or the activity is
	 * destroyed.
	 */
	private SaveItineraryTask saveTask;
	/**
	 * True while the saving panel is up; onBackPressed uses it to decide what Back does.
	 */
	private boolean saving = false;
	/**
	 * Copy of the task's items after a successful save, returned to the caller.
	 */
	private ArrayList<ItineraryItem> savedItems = null;
	
	/**
	 * Removes any dialog left under the same tag before showing a new one, so only one summary
	 * dialog exists at a time.
	 */
	private void showSummaryDialog(View v) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment frag = getSupportFragmentManager().findFragmentByTag("com.solaceglobal.summaryDialog");
		if(frag != null)
			ft.remove(frag);
		
		ManualItineraryDialog dialog = ManualItineraryDialog.newInstance(tripGroup);
		dialog.setListener(this);
		dialog.show(ft, "com.solaceglobal.summaryDialog");
	}
	
	private void bindViews() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		saveButton = (Button) findViewById(R.id.button);
		savingLayout = (ConstraintLayout) findViewById(R.id.savingConstraintLayout);
		savingProgressBar = (ProgressBar) findViewById(R.id.savingProgressBar);
		savingTextView = (TextView) findViewById(R.id.savingTextView);
		savingImageView = (ImageView) findViewById(R.id.savingImageView);
		savingButton = (Button) findViewById(R.id.savingButton);
	}
	
	private void popBackStackIfNeeded() {
		if(getSupportFragmentManager().getBackStackEntryCount() > 0)
			getSupportFragmentManager().popBackStack();
	}
	
	/**
	 * Fades the panel to transparent rather than hiding it. Clearing clickable and focusable stops
	 * the panel taking touches, and the save button is enabled again so the user can retry.
	 */
	private void hideSavingPanel(View v) {
		if(fadeAnimator != null)
			fadeAnimator.cancel();
			
		fadeAnimator = savingLayout.animate()
				.alpha(0f)
				.setInterpolator(new LinearInterpolator())
				.setDuration(300);
		
		fadeAnimator.start();
		savingLayout.setClickable(false);
		savingLayout.setFocusable(false);
		saveButton.setEnabled(true);
		saving = false;
	}
	
	/**
	 * Hands the saved items back to the calling activity under a fixed extra key and closes this
	 * screen.
	 */
	private void returnSavedItinerary(View v) {
		saving = false;
		Intent result = new Intent();
		result.putParcelableArrayListExtra("com.solaceglobal.itineraryItems", savedItems);
		setResult(RESULT_OK, result);
		finish();
		overridePendingTransition(R.anim.hold, R.anim.top_down);
	}
	
	/**
	 * Calls the superclass directly so the overridden onBackPressed, which would show this discard
	 * dialog again, is skipped.
	 */
	private void finishDiscarding(MessageDialog dialog) {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.top_down);
	}
	
	@Override
	protected void applyThemeColors() {
		super.applyThemeColors();
		
		// The accent colour is used for the indicator and for both selected and unselected tab
		// text.
		int color = CacheCleaner.getAccentColor();
		
		tabLayout.setBackgroundColor(CacheCleaner.getBackgroundColor());
		tabLayout.setSelectedTabIndicatorColor(color);
		tabLayout.setTabTextColors(color, color);
	}
	
	public void openHotelEditor(Booking hotel) {
		Intent intent = new Intent(this, ActivityHotel.class);
		intent.putExtra("com.solaceglobal.hotel", hotel);
		
		// Request code 3 is handled as a hotel result in onActivityResult.
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.bottom_up, R.anim.hold);
	}
	
	public void openTravelEditor(Reservation reservation) {
		Intent intent = new Intent(this, ActivityTravel.class);
		intent.putExtra("com.solaceglobal.travel", reservation);
		
		// Request code 2 is handled as a travel result in onActivityResult.
		startActivityForResult(intent, 2);
		overridePendingTransition(R.anim.bottom_up, R.anim.hold);
	}
	
	public void showUserSearch() {
		// Added to the back stack so Back or popBackStackIfNeeded removes the search fragment.
		getSupportFragmentManager().beginTransaction()
		.setCustomAnimations(R.anim.bottom_up, R.anim.hold, R.anim.hold, R.anim.bottom_down)
		.add(R.id.fragmentContainer, new TopUsersSearchFragment())
		.addToBackStack(null)
		.commit();
	}
	
	@Override
	public void onItemSelected(View view, User item) {
		
		// Duplicates are found with contains, so this check depends on User equality; a repeat
		// pick shows a toast and leaves the search open.
		if(tripGroup.getUsers().contains(item))
			Toast.makeText(this, String.format("%s is already travel" + getString(R.string.travelling_suffix), item.getName()), Toast.LENGTH_SHORT).show();
		else {
			tripGroup.getUsers().add(item);
			popBackStackIfNeeded();
			
			// Refreshes the live traveller tab through the adapter's map.
			TravellerListFragment frag = (TravellerListFragment) pagerAdapter.getFragment(0);
			frag.refreshTravellerList();
			
			updateSaveButtonVisibility();
		}
		
	}
	
	protected void updateSaveButtonVisibility() {
		// Visible only with at least one reservation and one traveller, so a save always has
		// something to post.
		int visibility = tripGroup.getReservations().size() > 0 && tripGroup.getUsers().size() > 0 ? View.VISIBLE : View.GONE;
		saveButton.setVisibility(visibility);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
			case 2:
				if(resultCode != RESULT_OK)
					return;
				
				// Example: if a reservation with id X sits at index 1, an edited X replaces index
				// 1 and the list length stays the same; an unknown id is appended.
				Reservation travel = data.getParcelableExtra("com.solaceglobal.travel");
				
				if(travel == null)
					return;
				
				Reservation oldTravel = null;
				for(Reservation res : tripGroup.getReservations())
					if(travel.getId().equals(res.getId())) {
						oldTravel = res;
						break;
					}
				
				ArrayList<Reservation> reservations = tripGroup.getReservations();
				
				if(oldTravel != null) {
					int index = reservations.indexOf(oldTravel);
					tripGroup.getReservations().set(index, travel);
				} else {
					reservations.add(travel);
				}
					
				break;
			
			case 3:
				if(resultCode != RESULT_OK)
					return;
				
				Booking hotel = data.getParcelableExtra("com.solaceglobal.hotel");
				
				if(hotel == null)
					return;
				
				int index = -1;
				for(Reservation res : tripGroup.getReservations()) {
					if(hotel.getId().equals(res.getId())) {
						index = tripGroup.getReservations().indexOf(res);
						break;
					}
				}
				
				// Hotels are stored as Reservations built from the Booking and are replaced by id,
				// like travel.
				if(index != -1)
					tripGroup.getReservations().set(index, new Reservation(hotel));
				else
					tripGroup.getReservations().add(new Reservation(hotel));
				break;
			
			default:
				// Unknown request codes return before the travel tab is refreshed.
				return;
		}
		
		// Both handled cases reach here to refresh the travel tab and recheck the save button.
		ManualTravelFragment frag = (ManualTravelFragment) pagerAdapter.getFragment(1);
		frag.refreshItineraryList();
		
		updateSaveButtonVisibility();
	}
	
	@Override
	public void onAsyncTaskFinished(CallbackTask task, Exception exception) {
		// Called either by the finished task or directly from onSaveClicked when building failed;
		// on failure the panel button closes the panel so the user can edit and save again.
		if(exception != null) {
			exception.printStackTrace();
			savingTextView.setText("Failed to save manual itinerary");
			savingButton.setText("Return to manual itinerary");
			savingButton.setOnClickListener((v) -> hideSavingPanel(v));
		} else {
			SaveItineraryTask saveItineraryTask = (SaveItineraryTask) task;
			// Copied so the returned list does not share the task's list.
			savedItems = new ArrayList<ItineraryItem>(saveItineraryTask.items);
			savingImageView.setVisibility(View.VISIBLE);
			Drawable drawable = savingImageView.getDrawable();
			// The image is animated only if its drawable supports Animatable.
			if(drawable instanceof Animatable)
				((Animatable)drawable).start();
			savingTextView.setText("Manual itinerary successfully saved");
			savingButton.setText("Return to itinerary");
			savingButton.setOnClickListener((v) -> returnSavedItinerary(v));
		}
		
		savingButton.setVisibility(View.VISIBLE);
		savingProgressBar.setVisibility(View.INVISIBLE);
		// Clearing the task marks the save as finished, which both onSaveClicked and onBackPressed
		// read.
		saveTask = null;
	}
	
	@Override
	public void onBackPressed() {
		// While a save is in flight, Back leaves at once. After it finishes, Back acts like the
		// panel button: it closes the panel on failure or returns the items on success.
		if(saving) {
			if(saveTask != null) {
				saving = false;
				super.onBackPressed();
				overridePendingTransition(R.anim.hold, R.anim.top_down);
			} else {
				savingButton.performClick();
			}
		} else {
			// Otherwise Back first closes the user search, then steps to the previous tab, then
			// asks before discarding a non-empty itinerary.
			if(getSupportFragmentManager().getBackStackEntryCount() > 0)
				getSupportFragmentManager().popBackStack();
			else if(viewPager.getCurrentItem() > 0) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() -1, true);
			} else if(tripGroup.getUsers().size() > 0 || tripGroup.getReservations().size() > 0) {
				MessageDialog alert = MessageDialog.newInstance(new MessageDialog.MessageDialogBuilder()
						.setTitle("Discard Itinerary?")
						.setMessage("Are you sure you would like to discard the itinerary you are building?")
						.setPositiveButton("Discard")
						.setOnPositiveClick((dialog) -> finishDiscarding(dialog))
						.setNegativeButton("Return"));
				alert.show(this);
			} else {
				super.onBackPressed();
				overridePendingTransition(R.anim.hold, R.anim.top_down);
			}
		}
	}
	
	@Override
	public void onCancelButtonClicked(View v) {
		popBackStackIfNeeded();
	}
	
	@Override
	public void onCancelClicked(View v) {}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_itinerary);
		
		// actionBar is set by initToolbar, so the title can only be applied after it.
		initToolbar();
		if(actionBar != null) {
			actionBar.setTitle("Manual Itinerary");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		// Views are bound before anything below uses them, including applyThemeColors.
		bindViews();
		
		LabelEntry[] entries = {
			new LabelEntry("Travel" + getString(R.string.traveller_suffix), R.drawable.ic_user),
			new LabelEntry("Type", R.drawable.ic_pin)
		};
		
		// Must be assigned before the adapter is created, since getCount and getPageTitle read it.
		tabEntries = entries;
		
		pagerAdapter = new ItineraryPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		// Paging updates the tab bar, and the listener below moves the pager when a tab is tapped;
		// the tabs themselves are added by hand afterwards.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabReselected(TabLayout.Tab tab) {}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {}
			
		});
		
		for(LabelEntry entry : tabEntries) {
			// Each icon is tinted with the accent colour; a missing drawable leaves its tab
			// without an icon.
			Drawable icon = androidx.core.content.ContextCompat.getDrawable(this, entry.iconResId);
			if(icon != null)
				icon.setColorFilter(CacheCleaner.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
			tabLayout.addTab(tabLayout.newTab().setText(entry.label).setIcon(icon));
		}
		
		// Stays hidden until updateSaveButtonVisibility sees at least one traveller and one
		// reservation.
		saveButton.setVisibility(View.GONE);
		saveButton.setOnClickListener((view) -> showSummaryDialog(view));
		
		// The panel starts gone and is made visible only by onSaveClicked.
		savingLayout.setVisibility(View.GONE);
		
		applyThemeColors();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(fadeAnimator != null) {
			fadeAnimator.cancel();
			fadeAnimator = null;
		}
		
		// Detaching the callback stops a finishing task from updating this destroyed activity's
		// views; the task is not cancelled, so a successful request is still stored by
		// onPostExecute.
		if(saveTask != null) {
			saveTask.setCallback(null);
			saveTask = null;
		}
	}
	
	@Override
	public void onSaveClicked(View v) {
		// Ignores repeat clicks while a save is running.
		if(saveTask != null)
			return;
		
		if(NetworkUtils.isConnected(this)) {	
			saveButton.setEnabled(false);
			savingLayout.setVisibility(View.VISIBLE);
			savingLayout.setClickable(true);
			savingLayout.setFocusable(true);
			savingProgressBar.setVisibility(View.VISIBLE);
			savingTextView.setText("Saving your manual itinerary");
			savingButton.setVisibility(View.INVISIBLE);
			savingImageView.setVisibility(View.INVISIBLE);
			
			if(fadeAnimator != null)
				fadeAnimator.cancel();
			
			// Fades in from whatever alpha the panel has, which is 0 after a failed save was
			// dismissed.
			fadeAnimator = savingLayout.animate()
					.alpha(1f)
					.setInterpolator(new LinearInterpolator())
					.setDuration(300);
			
			fadeAnimator.start();
			
			saving = true;
			// The constructor does the item and JSON work, so a build failure is known before any
			// request is made.
			saveTask = new SaveItineraryTask(new SecurePreferencesManager(this).getAuthCode(), tripGroup);
			saveTask.setCallback(this);
			// On a build failure the failure panel is shown without executing the request.
			if(saveTask.buildError != null)
				onAsyncTaskFinished(saveTask, saveTask.buildError);
			else
				saveTask.execute(new Void[0]);
		} else {
			Toast.makeText(this, "Not connected to internet", Toast.LENGTH_SHORT).show();
		}
	}
	
}
