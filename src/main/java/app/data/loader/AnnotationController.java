/*
 * Shows one detail panel at a time along the bottom of a ConstraintLayout for the map item that
 * was tapped, and slides it in and out with ChangeBounds transitions. A click goes from
 * onClusterItemClick to onItemSelected, which compares it with currentItem and then adds a panel,
 * rebinds the current one, or removes it and adds another. The annotationView and currentItem
 * fields hold the only shown panel and its item. The step that follows a hide runs from a
 * Completion that TransitionCallback calls when the slide ends, so removal, rebinding and
 * re-adding happen only after the animation. The bind methods read related records from Realm to
 * fill the panel, and may ask a service or geocoder for an address that arrives later.
 */
package app.data.loader;

import app.geofence.AppUtils;
import app.geofence.DateFormats;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.obsania.solacelivetracking.db.SolaceDB;



import app.model.CategoryRecord;
import app.model.Country2;
import app.model.Media2;
import app.model.PremiseContact2;
import app.model.PremiseLink2;
import app.model.PremiseUser2;
import app.model.ItineraryItemRecord;
import app.model.ItineraryType2;
import app.model.SubscriptionSettings;
import app.model.UserLocationType2;

import theme.CacheCleaner;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.androidService.FetchAddressIntentService;
import uk.co.obsania.solacelivetracking.map.clusterItem.AbstractClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.AlertClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.ItineraryClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.PremiseClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.VesselClusterItem;
import uk.co.obsania.solacelivetracking.model.Alert;
import uk.co.obsania.solacelivetracking.model.ItineraryItem;
import uk.co.obsania.solacelivetracking.model.Media;
import uk.co.obsania.solacelivetracking.model.Premise;
import uk.co.obsania.solacelivetracking.model.UserSubscription;
import uk.co.obsania.solacelivetracking.model.VesselData;

import app.location.ReverseGeocoder;
import app.location.listeners.GeocodeListener;

/**
 * This class is responsible for creating the annotations (AKA InfoWindows, AKA Callouts, AKA popups)
 * that pop up when the user clicks on map items (markers).
 * <p>
 * In particular it inflates the layouts, populates the views of those layouts, listens for clicks
 * on its annotation views and emits events saying which map item was tapped, for the listener to
 * do subsequent actions.
 * </p>
 */
public class AnnotationController implements ClusterManager.OnClusterItemClickListener<AbstractClusterItem> {
    /**
     * Package-private so TransitionCallback can log under the same tag.
     */
    static final String TAG = "AnnotationController";
    private final ConstraintLayout mapLayout; // The layout the annotation views are added to.
    private AnnotationCallbacks callbacks;
    private DataLoadTask pendingCallback = null;

    /**
     * annotationView and currentItem are set together in addAnnotation and reshowAnnotation, and
     * cleared together in removeAnnotation; a null annotationView means no panel is on screen.
     */
    private View annotationView = null;          // The annotation view that is currently shown on the map layout.
    private ClusterItem currentItem = null;  // The item for which the annotation is showing.
    private ItemClickListener clickListener;

    /**
     * Created once per controller and passed with every address request, so each service reply
     * comes back through the same receiver.
     */
    private ResultReceiver addressReceiver = new AddressResultReceiver();
    /**
     * Held weakly so a panel dropped from the layout can be collected before the reply comes; each
     * premise bind that needs an address replaces it, so only the most recent such TextView is
     * updated.
     */
    private WeakReference<TextView> addressView;        // To update the address when the intent service returns it.

    /**
     * The callbacks are invoked without a null check by the media, contacts, users and attachments
     * handlers, so they must be non-null if those buttons can be shown.
     */
    public AnnotationController(ConstraintLayout mapLayout, AnnotationCallbacks callbacks) {
        this.mapLayout = mapLayout;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onClusterItemClick(AbstractClusterItem item) {
        // Returns true even for a null item, telling ClusterManager the click was handled by this
        // controller.
        Log.d(TAG, "Cluster item clicked: " + item);
        if (item != null) {
            onItemSelected(item);
        }

        return true;
    }

    /**
     * @return True if the annotation was shown, and then hidden.
     * False if there was no annotation showing.
     */
    public boolean hideIfShown() {
        // The removal is animated, so true is returned while the view is still sliding out; the
        // fields are already cleared, so a second call right after returns false.
        if (annotationView != null) {
            removeAnnotation(null);
            return true;

        } else {
            // Do nothing. There was no annotation visible.
        }

        return false;
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The item comes from the view tag, which reshowAnnotation updates, so a reused panel reports
     * the item it currently shows.
     */
    private void onAnnotationClicked(ClusterItem item, View view) {
        Log.d(TAG, "View clicked");
        if (this.clickListener != null) {
            this.clickListener.onAnnotationSelected(item);
        }
    }

    /**
     * The list was built while binding, so it reflects the alert's media at bind time, not at tap
     * time.
     */
    private void onMediaClicked(ArrayList<Media> mediaList, View view) {
        callbacks.showMedia(mediaList);
    }

    /**
     * Each close handler removes the panel with no follow-up step.
     */
    private void onAlertCloseClicked(View view) {
        removeAnnotation(null);
    }

    private void onAlertClicked(AlertClusterItem item, View view) {
        if (this.clickListener != null) {
            this.clickListener.onAnnotationSelected(item);
        }
    }

    private void onContactsClicked(Premise premise, View view) {
        callbacks.showPremiseContacts(premise.getPremiseId());
    }

    private void onUsersClicked(Premise premise, View view) {
        callbacks.showPremiseUsers(premise.getPremiseId());
    }

    private void onAttachmentsClicked(Premise premise, View view) {
        callbacks.showPremiseAttachments(premise.getPremiseId());
    }

    private void onPremiseCloseClicked(View view) {
        removeAnnotation(null);
    }

    private void onVesselCloseClicked(View view) {
        removeAnnotation(null);
    }

    /**
     * The view is copied to a local before the fields are cleared, because the removal lambda runs
     * later. Clearing at once means a tap during the slide-out sees no current item and adds a
     * fresh panel. If no panel is showing, hideView posts nothing and done is never run.
     */
    private void removeAnnotation(Completion done) {
        Log.d(TAG, "Removing annotation for cluster item: " + currentItem);
        View removedAnnotation = annotationView;
        hideView(removedAnnotation, () -> removeAnnotationView(removedAnnotation, done));
        annotationView = null;
        currentItem = null;
    }

    /**
     * Runs from the transition end, so the view is detached only after it has slid out of sight,
     * and done runs after the detach.
     */
    private void removeAnnotationView(View removedAnnotation, Completion done) {
        mapLayout.removeView(removedAnnotation);
        if (done != null)
            done.onComplete();
    }

    /**
     * Compares by identity, so a different object for the same marker counts as a new selection.
     * An item of the same class and layout reuses the inflated view and is only rebound. An item
     * needing a different layout is added only after the old view has slid out and been removed.
     */
    private void onItemSelected(ClusterItem item) {
        if (item == currentItem) {
            Log.i(TAG, "The annotation view for this cluster item is already visible");

        } else {
            if (currentItem == null) {
                addAnnotation(item, null);

            } else {
                // Hotel and non-hotel itinerary items share a class but use different layouts, so
                // both the class and the hotel flag must match before the view is reused. Example:
                // hotel item shown, flight item tapped, flags differ, so the old panel is removed
                // and a new one inflated.
                if (currentItem.getClass() == item.getClass() && isHotelItem(currentItem) == isHotelItem(item)) {
                    updateAnnotation(item, null);

                } else {
                    // showNewAnnotation runs from removeAnnotationView once the old panel is
                    // detached.
                    removeAnnotation(() -> showNewAnnotation(item));
                }
            }
        }
    }

    /**
     * Slides the current panel out, then rebinds and slides it back in; currentItem still holds
     * the old item until the rebind runs.
     */
    private void updateAnnotation(ClusterItem item, Completion done) {
        Log.d(TAG, "Updating annotation for cluster item from: " + currentItem + " to " + item);
        View view = annotationView;
        hideView(view, () -> reshowAnnotation(view, item, done));
    }

    private void reshowAnnotation(View view, ClusterItem item, Completion done) {
        // If the panel was removed or replaced while sliding out, for example by hideIfShown, the
        // rebind is skipped and done is never run.
        if (annotationView != view) {
            return;
        }
        bindItemView(view, item);
        // The tag must follow the item so the panel click reports the newly bound item.
        view.setTag(item);
        currentItem = item;

        Log.d(TAG, "Going to show again");
        showView(view, done);
    }

    private void showNewAnnotation(ClusterItem item) {
        addAnnotation(item, null);
    }

    /**
     * False for every item that is not an itinerary item.
     */
    private boolean isHotelItem(ClusterItem item) {
        return item instanceof ItineraryClusterItem && ((ItineraryClusterItem) item).getItineraryItem().isHotel();
    }

    private void addAnnotation(ClusterItem item, Completion done) {
        Log.d(TAG, "Adding annotation for cluster item: " + item);
        // Inflation also binds the data; a null result means the item class has no layout, and the
        // fields are left as they were.
        View view = inflateInfoWindow(item);
        if (view == null) {
            Log.i(TAG, "Cluster item of class " + item.getClass() + " is not supported for creating an annotationView");

        } else {
            view.setTag(item);
            view.setOnClickListener((View v) -> onAnnotationClicked((ClusterItem) v.getTag(), v));

            // Set before the animation so a second tap on the same item during the slide-in is
            // recognised as already shown.
            annotationView = view;
            currentItem = item;

            // Give it an id and place it just below the bottom edge of the layout, out of sight.
            view.setId(AppUtils.newViewId());
            // Width 0 lets the left and right constraints set the width.
            ConstraintLayout.LayoutParams constraint = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(constraint);
            mapLayout.addView(view);
            // Cloning copies the constraints of every child in the layout, so applying the set
            // keeps the other children where they are.
            ConstraintSet set = new ConstraintSet();
            set.clone(mapLayout);
            set.connect(view.getId(), ConstraintSet.LEFT, mapLayout.getId(), ConstraintSet.LEFT);
            set.connect(view.getId(), ConstraintSet.RIGHT, mapLayout.getId(), ConstraintSet.RIGHT);
            // Top tied to the layout's bottom edge puts the panel just below the visible area;
            // showView then moves it up.
            set.connect(view.getId(), ConstraintSet.TOP, mapLayout.getId(), ConstraintSet.BOTTOM);
            set.applyTo(mapLayout);
            // Lays out the off-screen starting position before the posted animation records the
            // start bounds.
            mapLayout.requestLayout();

            showView(annotationView, done);
        }
    }

    private void showView(View view, Completion done) {
        animateView(view, true, done);
    }

    private void hideView(View view, Completion completion) {
        animateView(view, false, completion);
    }

    private void animateView(View view, boolean shouldShow, Completion completion) {
        // With no view nothing is posted and the completion is never called.
        if (view == null) return;

        // Kept only to log how long the post waited before running.
        long started = System.currentTimeMillis();
        Runnable runnableAnimation = () -> runEnterAnimation(started, shouldShow, completion, view);

        // Run once the layout has handled its pending work.
        mapLayout.post(runnableAnimation);
    }

    /**
     * @param started        The timestamp when this method was called, to measure how much time
     *                       we spent in the special 'post' callback mechanism.
     * @param shouldShow     If true, the view should show. If false, it should hide. This only
     *                       affects the enter/exit animation.
     * @param view           The annotationView to animate.
     * @param completionCall Callback of when this completes.
     */
    private void runEnterAnimation(long started, final boolean shouldShow, final Completion completionCall, View view) {
        long blockStarted = System.currentTimeMillis();
        Log.d(TAG, "Time elapsed before post invoked " + (blockStarted - started) + "ms");

        // Define a transition
        ChangeBounds myTransition = new ChangeBounds();
        // The completion runs from TransitionCallback.onTransitionEnd when the transition ends,
        // not when this method returns.
        myTransition.addListener(new TransitionCallback(this, completionCall));

        // AccelerateInterpolator with factor f follows t to the power 2f: showing uses 0.5, giving
        // a linear move, and hiding uses 1.5, giving t cubed, so halfway through a hide the panel
        // has moved 12.5% of the distance.
        float factor = shouldShow ? 0.5f : 1.5f;
        myTransition.setInterpolator(new AccelerateInterpolator(factor));
        // Each slide takes 250 ms; an update hides and then shows, so it takes at least 500 ms
        // plus the post delays.
        myTransition.setDuration(250);

        // Must come before applyTo so ChangeBounds records the current bounds and animates to the
        // ones the new constraints produce.
        TransitionManager.beginDelayedTransition(mapLayout, myTransition);
        ConstraintSet set = new ConstraintSet();
        set.clone(mapLayout);
        set.clear(view.getId());    // Clear any constraints previously added programmatically.
        // Clearing drops the size as well, so width is set back to match constraints, the same as
        // the width 0 used in addAnnotation.
        set.constrainWidth(view.getId(), ConstraintSet.MATCH_CONSTRAINT);
        set.constrainHeight(view.getId(), ConstraintSet.WRAP_CONTENT);
        set.connect(view.getId(), ConstraintSet.LEFT, mapLayout.getId(), ConstraintSet.LEFT);
        set.connect(view.getId(), ConstraintSet.RIGHT, mapLayout.getId(), ConstraintSet.RIGHT);

        if (shouldShow) {
            // Align with the bottom of the map view so that it can slide in from below.
            set.connect(view.getId(), ConstraintSet.BOTTOM, mapLayout.getId(), ConstraintSet.BOTTOM);

        } else {
            // Put its top at the bottom of the map so that it slides out of sight.
            set.connect(view.getId(), ConstraintSet.TOP, mapLayout.getId(), ConstraintSet.BOTTOM);
        }

        // Apply the changes to the parent ConstraintLayout
        set.applyTo(mapLayout);
        mapLayout.requestLayout();
    }

    /**
     * Inflated with attachToRoot false so the view gets no parent yet; addAnnotation sets its own
     * layout params and adds it.
     */
    private View inflateInfoWindow(ClusterItem item) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = null;

        if (item instanceof AlertClusterItem) {
            view = inflater.inflate(R.layout.alert_info_window, mapLayout, false);
            bindAlertView(view, (AlertClusterItem) item);

        } else if (item instanceof ItineraryClusterItem) {
            ItineraryClusterItem itineraryItem = (ItineraryClusterItem) item;
            // This hotel choice must match isHotelItem and bindItemView, or a reused panel would
            // be bound to the wrong layout.
            if (itineraryItem.getItineraryItem().isHotel()) {
                view = inflater.inflate(R.layout.hotel_info_window, mapLayout, false);
                bindHotelView(view, itineraryItem);

            } else {
                view = inflater.inflate(R.layout.itinerary_info_window, mapLayout, false);
                bindItineraryView(view, itineraryItem);
            }

        } else if (item instanceof VesselClusterItem) {
            view = inflater.inflate(R.layout.vessel_info_window, mapLayout, false);
            bindVesselView(view, (VesselClusterItem) item);

        } else if (item instanceof PremiseClusterItem) {
            view = inflater.inflate(R.layout.premise_info_window, mapLayout, false);
            bindPremiseView(view, (PremiseClusterItem) item);
        }

        return view;
    }

    /**
     * Binds onto an existing panel; onItemSelected ensures the panel's layout matches the item.
     * Unsupported classes leave the panel unchanged.
     */
    private void bindItemView(View view, ClusterItem item) {
        if (item instanceof AlertClusterItem) {
            bindAlertView(view, (AlertClusterItem) item);

        } else if (item instanceof ItineraryClusterItem) {
            if (isHotelItem(item)) {
                bindHotelView(view, (ItineraryClusterItem) item);
            } else {
                bindItineraryView(view, (ItineraryClusterItem) item);
            }

        } else if (item instanceof VesselClusterItem) {
            bindVesselView(view, (VesselClusterItem) item);

        } else if (item instanceof PremiseClusterItem) {
            bindPremiseView(view, (PremiseClusterItem) item);
        }
    }

    private void bindHotelView(View view, ItineraryClusterItem clusterItem) {
        ItineraryItem item = clusterItem.getItineraryItem();

        ImageView imageView = view.findViewById(R.id.imageView);
        TextView username = view.findViewById(R.id.username);
        TextView stageTextView = view.findViewById(R.id.stageTextView);
        TextView travelType = view.findViewById(R.id.travelType);
        ImageView travelTypeImage = view.findViewById(R.id.travelTypeImage);
        TextView placeName = view.findViewById(R.id.placeName);
        TextView checkInTime = view.findViewById(R.id.checkInTime);
        TextView checkOutTime = view.findViewById(R.id.checkOutTime);
        String status = item.getArrivalDateTime_local().after(new Date()) ? "Scheduled" : "Finished";

        username.setText(item.getTravellerName());

        // A Realm is opened for each bind and closed in finally, so query results are read, here
        // just their size, before it closes.
        Realm realm = Realm.getInstance(SolaceDB.getConfig());
        try {
            List<ItineraryItemRecord> list = realm.where(ItineraryItemRecord.class).equalTo("itineraryId", item.getItineraryId()).findAll();
            // The total is the count of records with the same itinerary id, e.g. index 2 with 5
            // matching records gives "STAGE 2 of 5".
            stageTextView.setText("STAGE " + item.getItineraryIndex() + " of " + list.size());
            travelType.setText("Hotel - " + AppUtils.getItineraryStatus(item));
            // The marker icon is chosen from the same status string shown in the travel type text.
            travelTypeImage.setBackground(getContext().getDrawable(AppUtils.getHotelMarkerRes(AppUtils.getItineraryStatus(item))));
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

        placeName.setText(item.getDepartureLocation());
        // For a hotel, the departure time is shown as check-in and the arrival time as check-out.
        checkInTime.setText(formatDateTime(item.getDepartureDateTime_local()));
        checkOutTime.setText(formatDateTime(item.getArrivalDateTime_local()));
    }

    private void bindItineraryView(View view, ItineraryClusterItem clusterItem) {
        ItineraryItem item = clusterItem.getItineraryItem();

        ImageView imageView = view.findViewById(R.id.imageView);
        TextView username = view.findViewById(R.id.username);
        TextView stageTextView = view.findViewById(R.id.stageTextView);
        TextView travelType = view.findViewById(R.id.travelType);
        ImageView travelTypeImage = view.findViewById(R.id.travelTypeImage);
        TextView departurePlaceName = view.findViewById(R.id.departurePlaceName);
        TextView departureTime = view.findViewById(R.id.departureTime);
        TextView arrivalPlaceName = view.findViewById(R.id.arrivalPlaceName);
        TextView arrivalTime = view.findViewById(R.id.arrivalTime);
        // An arrival still in the future gives "Scheduled", otherwise "Finished"; an arrival
        // exactly now counts as finished.
        String status = item.getArrivalDateTime_local().after(new Date()) ? "Scheduled" : "Finished";

        username.setText(item.getTravellerName());

        Realm realm = Realm.getInstance(SolaceDB.getConfig());
        try {
            List<ItineraryItemRecord> list = realm.where(ItineraryItemRecord.class).equalTo("itineraryId", item.getItineraryId()).findAll();
            stageTextView.setText("STAGE " + item.getItineraryIndex() + " of " + list.size());
            // Looked up by type id only to get the name shown with the status, e.g. "<type name> -
            // Scheduled".
            ItineraryType2 itineraryType = realm.where(ItineraryType2.class).equalTo("itineraryTypeId", item.getItineraryTypeId()).findFirst();
            travelType.setText(itineraryType.getName() + " - " + status);
            // The icon depends only on the type id, not on the status.
            travelTypeImage.setBackground(getContext().getDrawable(AppUtils.getItineraryTypeIconRes(item.getItineraryTypeId())));
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

        departurePlaceName.setText(item.getDepartureLocation());
        departureTime.setText(formatDateTime(item.getDepartureDateTime_local()));
        arrivalPlaceName.setText(item.getArrivalLocation());
        arrivalTime.setText(formatDateTime(item.getArrivalDateTime_local()));
    }

    private void bindAlertView(View view, AlertClusterItem clusterItem) {
        Alert alert = clusterItem.getAlert();
        View leftView = view.findViewById(R.id.leftView);
        ConstraintLayout imageViewContainer = view.findViewById(R.id.imageViewContainer);
        ScrollView scrollView = view.findViewById(R.id.scrollView);
        ImageView imageView = view.findViewById(R.id.imageView);
        ImageView closeImageView = view.findViewById(R.id.closeImageView);
        TextView topTextView = view.findViewById(R.id.topTextView);
        TextView superTextView = view.findViewById(R.id.superTextView);
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        TextView descriptionTextView = view.findViewById(R.id.descriptionTextView);
        FloatingActionButton fab = view.findViewById(R.id.fab);
        LinearLayout w3wAddressContainer = view.findViewById(R.id.w3wAddressContainer);
        TextView w3wAddressTextView = view.findViewById(R.id.w3wAddressTextView);

        int bg;
        // bg is assigned inside the try and read after finally, for the header background, left
        // strip and media button tint.
        Realm realm = Realm.getInstance(SolaceDB.getConfig());
        try {
            // These ids decide whether an alert's category id is looked up as a user location type
            // or as a CategoryRecord.
            List<String> userLocationTypeIds = new ArrayList<>();
            List<UserLocationType2> userLocationTypes = realm.where(UserLocationType2.class).findAll();

            if (userLocationTypes != null) {
                for (UserLocationType2 userLocationTypeRecord : userLocationTypes) {
                    userLocationTypeIds.add(userLocationTypeRecord.getUserLocationTypeId());
                }
            } else {
                throw new RuntimeException("No UserLocationType stored.");
            }

            Country2 countryRecord = realm.where(Country2.class).equalTo("countryId", alert.getCountryId()).findFirst();
            String country = (countryRecord != null) ? countryRecord.getCountryName() : "N/A";

            CategoryRecord categoryRecord = null;
            UserLocationType2 userLocationTypeRecord = null;
            String category;
            // An id found among the user location types is named from UserLocationType2, any other
            // from CategoryRecord; "N/A" is shown when the record is missing.
            if (userLocationTypeIds.contains(alert.getCategoryId())) {
                userLocationTypeRecord = realm.where(UserLocationType2.class).equalTo("userLocationTypeId", alert.getCategoryId()).findFirst();
                category = (userLocationTypeRecord != null) ? userLocationTypeRecord.getName() : "N/A";
            } else {
                categoryRecord = realm.where(CategoryRecord.class).equalTo("categoryId", alert.getCategoryId()).findFirst();
                category = (categoryRecord != null) ? categoryRecord.getCategoryName() : "N/A";
            }

            String startDate;
            if (alert.getStartDate() != null) {
                SimpleDateFormat sdf = DateFormats.shortDateFormat();
                startDate = sdf.format(alert.getStartDate());
            } else {
                startDate = "N/A";
            }

            int resourceId;
            // 0xFF888888 is an opaque grey passed as the fallback colour.
            bg = AppUtils.getAlertColour(getContext(), alert, 0xFF888888);
            topTextView.setText(country);
            // Joins the date and category with a bullet, e.g. "<date> ∙ <category>".
            superTextView.setText(startDate + " \u2219 " + category);

            CharSequence descriptionText = "";
            if (alert.getDescription() != null) {
                // The description is HTML and is rendered as styled text.
                descriptionText = Html.fromHtml(alert.getDescription());
            }

            String title = "";
            if (alert.getTitle() != null) {
                title = alert.getTitle();
            }
            titleTextView.setText(title);
            descriptionTextView.setText(descriptionText);

            // Left null when no record was found, which makes getCategoryIcon return the question
            // mark icon.
            String categoryId = null;
            if (userLocationTypeIds.contains(alert.getCategoryId())) {
                if (userLocationTypeRecord != null)
                    categoryId = userLocationTypeRecord.getUserLocationTypeId();
            } else {
                if (categoryRecord != null)
                    categoryId = categoryRecord.getCategoryId();
            }

            // Reset first because a reused panel may still show the address of the previous alert.
            w3wAddressContainer.setVisibility(View.GONE);
            w3wAddressTextView.setText("");
            // Only one fixed category id triggers reverse geocoding; the container stays hidden
            // unless onAddressFound is called, and errors are only logged.
            if (categoryId != null && categoryId.equalsIgnoreCase("04c0d6ba-dcf2-4330-a5b6-9162fec1eabe")) {
                new ReverseGeocoder(getContext())
                        .setListener(new GeocodeListener() {
                            @Override
                            public void onError(Exception ex) {
                                Log.e(TAG, String.valueOf(ex.getMessage()));
                            }

                            @Override
                            public void onAddressFound(String address) {
                                w3wAddressTextView.setText(address);
                                w3wAddressContainer.setVisibility(View.VISIBLE);
                            }
                        })
                        .convertToAddress(alert.getLatitude(), alert.getLongitude());
            }

            resourceId = getCategoryIcon(categoryId, imageView.getContext());
            imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), resourceId));

            // Media for the alert, ordered by name; the list handed to the button is built while
            // the Realm is still open, since the lambda uses it after finally closes it.
            RealmResults<Media2> mediaList = realm.where(Media2.class)
                    .equalTo("alertId", alert.getAlertId())
                    .sort("mediaName", Sort.ASCENDING)
                    .findAll();

            if (mediaList.size() > 0) {
                ArrayList<Media> list = new ArrayList<>();
                for (Media2 media : mediaList) {
                    list.add(new Media(media));
                }

                fab.setVisibility(View.VISIBLE);
                // The bottom padding of 85 pixels keeps the scrolled text clear of the media
                // button.
                scrollView.setPadding(
                        scrollView.getPaddingLeft(),
                        scrollView.getPaddingTop(),
                        scrollView.getPaddingRight(),
                        85);

                fab.setBackgroundTintList(ColorStateList.valueOf(bg));
                fab.setOnClickListener((v) -> onMediaClicked(list, v));
            } else {
                fab.setVisibility(View.GONE);
                // The listener is cleared so a reused panel does not open the media of a previous
                // alert.
                fab.setOnClickListener(null);
            }

        } finally {
            if (realm != null) {
                realm.close();
            }
        }

        // The container background must be a LayerDrawable whose layer with id main is a
        // GradientDrawable; only that layer is recoloured.
        GradientDrawable mainDrawable = (GradientDrawable) ((LayerDrawable) imageViewContainer.getBackground()).findDrawableByLayerId(R.id.main);
        mainDrawable.setColor(bg);
        leftView.setBackgroundColor(bg);

        closeImageView.setOnClickListener((v) -> onAlertCloseClicked(v));
        // A tap on the text area reports the alert through the click listener, like a tap on the
        // panel itself.
        view.findViewById(R.id.scrollViewContainerLinearLayout).setOnClickListener((v) -> onAlertClicked(clusterItem, v));
    }

    private void bindPremiseView(View view, PremiseClusterItem clusterItem) {
        Premise premise = clusterItem.getPremise();
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.headerLinearLayout);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        TextView contactsButton = (TextView) view.findViewById(R.id.contactsButton);
        TextView usersButton = (TextView) view.findViewById(R.id.usersButton);
        TextView attachmentsButton = (TextView) view.findViewById(R.id.attachmentsButton);

        // Colour fallback: primary if set, else secondary, else blueDark, with -1 meaning unset;
        // e.g. primary -1 and secondary set gives the secondary colour.
        linearLayout.setBackgroundColor(CacheCleaner.getPrimaryColor() != -1 ? CacheCleaner.getPrimaryColor() : CacheCleaner.getSecondaryColor() != -1 ? CacheCleaner.getSecondaryColor() : getContext().getColor(R.color.blueDark));
        titleTextView.setText(AppUtils.nullToEmpty(premise.getPremiseName()));

        // An empty description counts as missing, so it triggers the address lookup instead of
        // showing a blank line.
        String address = AppUtils.emptyToNull(premise.getPremiseDescription());
        if (address != null) {
            descriptionTextView.setText(formatAddress(address));

        } else {
            descriptionTextView.setText("Reverse geocoding address from location...");
            // Stored before the request so the receiver can find this TextView when the reply
            // arrives.
            addressView = new WeakReference<>(descriptionTextView);
            requestAddress(premise.getLatitude(), premise.getLongitude());
        }

        ImageView closeImageView = (ImageView) view.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener((v) -> onPremiseCloseClicked(v));

        // Hide irrelevant buttons
        UserSubscription subs = SubscriptionSettings.getSubscription();
        // Without enhanced locations all three buttons are hidden and no Realm query is made.
        if (!subs.isEnhancedLocations()) {
            contactsButton.setVisibility(View.GONE);
            usersButton.setVisibility(View.GONE);
            attachmentsButton.setVisibility(View.GONE);
            return;
        }

        // Uses the default Realm instance, unlike the other binders, which use
        // SolaceDB's configuration.
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<PremiseContact2> contacts = realm.where(PremiseContact2.class).equalTo("premiseId", premise.getPremiseId()).findAll();
            if (contacts.size() > 0) {
                contactsButton.setVisibility(View.VISIBLE);
                contactsButton.setOnClickListener((v) -> onContactsClicked(premise, v));

            } else {
                contactsButton.setVisibility(View.GONE);
            }

            RealmResults<PremiseUser2> users = realm.where(PremiseUser2.class).equalTo("premiseId", premise.getPremiseId()).findAll();
            if (users.size() > 0) {
                usersButton.setVisibility(View.VISIBLE);
                usersButton.setOnClickListener((v) -> onUsersClicked(premise, v));

            } else {
                usersButton.setVisibility(View.GONE);
            }

            RealmResults<Media2> mediaList = realm.where(Media2.class).equalTo("url", premise.getPremiseId()).findAll();
            RealmResults<PremiseLink2> links = realm.where(PremiseLink2.class).equalTo("premiseId", premise.getPremiseId()).findAll();
            // The attachments button shows when there is at least one media record or one link for
            // the premise.
            if ((mediaList.size() <= 0) && (links.size() <= 0)) {
                attachmentsButton.setVisibility(View.GONE);
            } else {
                attachmentsButton.setVisibility(View.VISIBLE);
                attachmentsButton.setOnClickListener((v) -> onAttachmentsClicked(premise, v));
            }

        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Puts each comma-separated part on its own line, e.g. "1 High St, Town, Country" becomes
     * three lines ending in commas.
     */
    private String formatAddress(String address) {
        String[] parts = address.split(", ");
        for (String part : parts) {

        }

        return address.replace(", ", ",\n");
    }

    private void bindVesselView(View view, VesselClusterItem clusterItem) {
        VesselData vessel = clusterItem.getVesselData();
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.headerLinearLayout);
        TextView vesselNameTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView customerTextView = (TextView) view.findViewById(R.id.subTitleTextView);
        TextView typeDetailsTextView = (TextView) view.findViewById(R.id.typeDetailsTextView);
        TextView sizeDetailsTextView = (TextView) view.findViewById(R.id.sizeDetailsTextView);
        TextView classDetailsTextView = (TextView) view.findViewById(R.id.classDetailsTextView);
        TextView draughtDetailsTextView = (TextView) view.findViewById(R.id.draughtDetailsTextView);
        TextView flagDetailsTextView = (TextView) view.findViewById(R.id.flagDetailsTextView);
        TextView mmsiDetailsTextView = (TextView) view.findViewById(R.id.mmsiDetailsTextView);
        TextView cargoDetailsTextView = (TextView) view.findViewById(R.id.cargoDetailsTextView);
        TextView imoDetailsTextView = (TextView) view.findViewById(R.id.imoDetailsTextView);
        TextView estArrivalDetailsTextView = (TextView) view.findViewById(R.id.estArrivalDetailsTextView);
        TextView callSignDetailsTextView = (TextView) view.findViewById(R.id.callSignDetailsTextView);
        TextView sourceDetailsTextView = (TextView) view.findViewById(R.id.sourceDetailsTextView);
        TextView destinationDetailsTextView = (TextView) view.findViewById(R.id.destinationDetailsTextView);
        TextView latestReportDateDetailsTextView = (TextView) view.findViewById(R.id.latestReportDateDetailsTextView);
        TextView courseDetailsTextView = (TextView) view.findViewById(R.id.courseDetailsTextView);
        TextView headingDetailsTextView = (TextView) view.findViewById(R.id.headingDetailsTextView);
        TextView speedDetailsTextView = (TextView) view.findViewById(R.id.speedDetailsTextView);
        TextView coordinateDetailsTextView = (TextView) view.findViewById(R.id.coordinateDetailsTextView);
        TextView navStatusDetailsTextView = (TextView) view.findViewById(R.id.navStatusDetailsTextView);
        TextView rateOfTurnDetailsTextView = (TextView) view.findViewById(R.id.rateOfTurnDetailsTextView);

        // Unlike the premise header, this uses the primary colour with no fallback.
        linearLayout.setBackgroundColor(CacheCleaner.getPrimaryColor());

        vesselNameTextView.setText(AppUtils.nullToEmpty(vessel.getVesselName()));
        customerTextView.setText(AppUtils.nullToEmpty(vessel.getCustomerName()));

        typeDetailsTextView.setText(AppUtils.nullToEmpty(vessel.getVesselType()));
        sizeDetailsTextView.setText(formatSize(vessel));
        classDetailsTextView.setText(AppUtils.nullToEmpty(vessel.getVesselClass()));
        draughtDetailsTextView.setText(AppUtils.nullToEmpty(vessel.getDraught()));
        flagDetailsTextView.setText(AppUtils.nullToEmpty(vessel.getFlagCountry()));
        mmsiDetailsTextView.setText(AppUtils.nullToEmpty(vessel.getMmsi()));
        cargoDetailsTextView.setText(AppUtils.nullToEmpty(vessel.getVesselTypeCargo()));
        imoDetailsTextView.setText(AppUtils.nullToEmpty(vessel.getImo()));

        // The ETA carries month, day, hour and minute but no year, so the parsed year defaults to
        // 1970; the display format also omits the year.
        SimpleDateFormat originalFormat = new SimpleDateFormat("MMddHHmm");
        originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Parsing and display both use UTC, so the shown time is not shifted to the device's zone.
        SimpleDateFormat otherFormat = new SimpleDateFormat("d MMM HH:mm");
        otherFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date etaDate = null; // stays null if the ETA could not be parsed
        Date tsPosDate = null; // stays null if the position timestamp could not be parsed

        if (!AppUtils.isBlank(vessel.getEta())) {
            try {
                // On a parse failure etaDate stays null and the field shows empty.
                etaDate = originalFormat.parse(vessel.getEta());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        estArrivalDetailsTextView.setText(etaDate != null ? otherFormat.format(etaDate) : "");
        callSignDetailsTextView.setText(AppUtils.nullToEmpty(vessel.getCallsign()));
        sourceDetailsTextView.setText(AppUtils.nullToEmpty(vessel.getSource()));
        destinationDetailsTextView.setText(AppUtils.nullToEmpty(vessel.getDestination()));

        // The position timestamp has a full year through seconds, read in UTC and shown in the
        // same short format as the ETA.
        originalFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (!AppUtils.isBlank(vessel.getTsPosUtc())) {
            try {
                tsPosDate = originalFormat.parse(vessel.getTsPosUtc());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        latestReportDateDetailsTextView.setText(tsPosDate != null ? otherFormat.format(tsPosDate) : "");
        courseDetailsTextView.setText(AppUtils.nullToEmpty(vessel.getCog()));
        headingDetailsTextView.setText(AppUtils.nullToEmpty(vessel.getHeading()));
        speedDetailsTextView.setText(AppUtils.nullToEmpty(vessel.getSog()));
        coordinateDetailsTextView.setText(formatCoordinates(vessel));
        navStatusDetailsTextView.setText(AppUtils.nullToEmpty(vessel.getNavStatus()));
        rateOfTurnDetailsTextView.setText(AppUtils.nullToEmpty(vessel.getRot()));

        ImageView closeImageView = (ImageView) view.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener((v) -> onVesselCloseClicked(v));
    }

    /**
     * Example: length 200 and width 32 give "200m x 32m"; only length gives "length: 200m";
     * neither gives an empty string.
     */
    private String formatSize(VesselData vessel) {
        String width = AppUtils.emptyToNull(vessel.getWidth());
        String length = AppUtils.emptyToNull(vessel.getLength());
        if ((width != null) && (length != null)) {
            return length + "m x " + width + "m";

        } else if (length != null) {
            return "length: " + length + "m";

        } else if (width != null) {
            return "width: " + width + "m";

        } else {
            return "";
        }
    }

    private String formatCoordinates(VesselData vessel) {
        String latStr = AppUtils.emptyToNull(vessel.getLatitude());
        String lonStr = AppUtils.emptyToNull(vessel.getLongitude());
        double lat = 0;
        double lon = 0;

        if (latStr != null) {
            try {
                lat = Double.parseDouble(latStr);
                // Rounds to 8 significant digits with MathContext's half-up mode, e.g. 51.50735123
                // becomes 51.507351.
                latStr = Double.toString(new BigDecimal(lat).round(new MathContext(8)).doubleValue());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (lonStr != null) {
            try {
                lon = Double.parseDouble(lonStr);
                lonStr = Double.toString(new BigDecimal(lon).round(new MathContext(8)).doubleValue());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Example: both present gives "(51.507351, -0.1277583)"; only one gives "latitude: ..." or
        // "longitude: ...".
        if ((latStr != null) && (lonStr != null)) {
            return "(" + latStr + ", " + lonStr + ")";

        } else if (latStr != null) {
            return "latitude: " + latStr;

        } else if (lonStr != null) {
            return "longitude: " + lonStr;

        } else {
            return "";
        }
    }

    /**
     * A new formatter is built per call, using the default locale and time zone, and z appends the
     * zone name, e.g. "14:30 on 05/Mar/2020, GMT".
     */
    private String formatDateTime(Date dateTime) {
        SimpleDateFormat s = new SimpleDateFormat("HH:mm 'on' dd/MMM/yyyy, z", Locale.getDefault());
        return s.format(dateTime);
    }

    /**
     * Returns the icon for the given category id, or a question mark icon when there is none.
     */
    private int getCategoryIcon(String categoryId, Context context) {
        // A result of 0 from AppUtils means no icon exists for the id, so the default is used.
        if (categoryId != null) {
            int iconRes = AppUtils.getCategoryIconRes(context, categoryId);
            if (iconRes != 0) {
                return iconRes;
            }
        }

        // Return default icon
        return R.drawable.ic_question_mark;
    }

    private Context getContext() {
        return mapLayout.getContext();
    }

    /**
     * Starts the address service with this controller's receiver and the position; the reply
     * reaches AddressResultReceiver, not the caller.
     */
    private void requestAddress(double lat, double lon) {
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lon);

        Intent intent = new Intent(getContext(), FetchAddressIntentService.class);
        intent.putExtra("com.solaceglobal.solacesecure.RECEIVER", addressReceiver);
        intent.putExtra("com.solaceglobal.solacesecure.LOCATION_DATA_EXTRA", location);
        getContext().startService(intent);
    }

    /**
     * Optional; when unset, panel and alert taps are ignored.
     */
    public interface ItemClickListener {
        void onAnnotationSelected(ClusterItem item);
    }

    /**
     * Run after an animation step finishes, from TransitionCallback.
     */
    public interface Completion {
        void onComplete();
    }

    public interface AnnotationCallbacks {
        void showPremiseAttachments(String premiseId);
        void showPremiseContacts(String premiseId);
        void showPremiseUsers(String premiseId);
        void showMedia(ArrayList<Media> mediaList);
    }

    private class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver() {
            // The handler on the main looper makes onReceiveResult run on the UI thread, where the
            // TextView can be changed.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Null once the TextView has been collected, in which case the reply is dropped.
            TextView addressView = AnnotationController.this.addressView.get();
            if (addressView == null)
                return;

            // Only result code 0 with a non-null address string counts as found; any other case
            // shows "Address not found".
            if (resultCode == 0 && resultData != null) {
                String address = resultData.getString("com.solaceglobal.solacesecure.RESULT_DATA_KEY");
                if (address != null) {
                    addressView.setText(formatAddress(address));
                    return;
                }
            }

            addressView.setText("Address not found");
        }
    }

}
