/*
 * Shows a popup info box at the bottom of a map's ConstraintLayout when a clustered map marker is
 * tapped, and slides it in and out. Clicks enter through onClusterItemClick, which adds a new
 * popup, rebinds the visible one, or hides it and then adds a replacement, depending on the item's
 * class and layout. Each item type (alert, itinerary, hotel, vessel, premise) has its own layout
 * and setup method, which fills the view from the item and from local Realm tables. The visible
 * view and its item are held in two fields that the add, remove and update paths change. Buttons
 * in the popup report to an AnnotationManagerDelegate, and taps on the popup report to an
 * OnAnnotationViewClickListener. Premises with no description get an address from a background
 * service whose result is written into a weakly held text view, and a Picasso transformation crops
 * images to a circle.
 */
package uk.co.obsania.solacelivetracking.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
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
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.squareup.picasso.Transformation;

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

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.androidService.FetchAddressIntentService;
import uk.co.obsania.solacelivetracking.customTheme.CustomThemeManager;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.map.clusterItem.AbstractClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.AlertClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.ItineraryClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.PremiseClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.VesselClusterItem;
import uk.co.obsania.solacelivetracking.model.Alert;
import uk.co.obsania.solacelivetracking.model.ItineraryItem;
import uk.co.obsania.solacelivetracking.model.Media;
import uk.co.obsania.solacelivetracking.model.Premise;
import uk.co.obsania.solacelivetracking.model.VesselData;
import uk.co.obsania.solacelivetracking.realm.RealmCountry;
import uk.co.obsania.solacelivetracking.realm.RealmFeedCategory;
import uk.co.obsania.solacelivetracking.realm.RealmItineraryItem;
import uk.co.obsania.solacelivetracking.realm.RealmItineraryType;
import uk.co.obsania.solacelivetracking.realm.RealmLocationType;
import uk.co.obsania.solacelivetracking.realm.RealmMedia;
import uk.co.obsania.solacelivetracking.realm.RealmPremiseContact;
import uk.co.obsania.solacelivetracking.realm.RealmPremiseUser;
import uk.co.obsania.solacelivetracking.realm.RealmUserSubscription;
import uk.co.obsania.solacelivetracking.util.AlertUtil;
import uk.co.obsania.solacelivetracking.util.Utilities;

/**
 * Acts as the cluster manager's item-click listener, so marker taps arrive here. All view work
 * assumes the main thread, since it adds, removes and animates children of layoutView directly.
 */
public class AnnotationViewManager implements ClusterManager.OnClusterItemClickListener<AbstractClusterItem> {

    /**
     * Invoked when a show or hide transition reaches its end. For a removal it runs only after the
     * popup has been detached from the layout.
     */
    public interface AnnotationAnimationCallback {
        void onAnnotationAnimationComplete();
    }

    /**
     * Receives actions from buttons inside a popup. The alert download button passes the alert's
     * media list, and the three premise buttons pass the premise id.
     */
    public interface AnnotationManagerDelegate {
        void onDownloadRequired(ArrayList<Media> mediaForDownload);
        void onPremiseUserPressed(String premiseId);
        void onPremiseContactPressed(String premiseId);
        void onPremiseMediaPressed(String premiseId);
    }

    /**
     * Notified when the user taps the popup itself, with the cluster item the tapped view is bound
     * to.
     */
    public interface OnAnnotationViewClickListener {
        void onAnnotationClicked(ClusterItem clusterItem);
    }

    private static final String TAG = "AnnotationViewManager";
    /**
     * Length in milliseconds of each slide transition. Replacing a popup with one of a different
     * layout runs a hide and then a show, so about 500 ms pass before the new popup is fully in
     * place.
     */
    private static final int ANNOTATION_VIEW_ANIMATION_DURATION = 250;
    /**
     * Passed to Utilities.colourForAlert as the fallback colour for an alert popup.
     */
    private static final int DEFAULT_COLOUR = Color.GRAY;

    // An annotation view is the little popup box view which can be added/removed from the map when annotations are tapped.
    private final ConstraintLayout layoutView;
    private RefreshAnnotationsTask refreshAnnotationsTask = null;
    /**
     * The popup currently attached to layoutView, or null when none is shown. It is cleared as
     * soon as a hide starts, while the old view may still be sliding out.
     */
    private View visibleAnnotationView = null;
    private ClusterItem visibleAnnotationViewClusterItem = null;
    /**
     * A single receiver is shared by every premise popup. It writes each geocoding result into
     * whatever text view textViewWeakReference points to when the result arrives.
     */
    private ResultReceiver mResultReceiver = new AddressResultReceiver();
    /**
     * Set by setupPremiseInfoWindow when it starts a geocoding request. The reference is weak, so
     * the pending result does not keep a discarded popup's text view alive.
     */
    private WeakReference<TextView> textViewWeakReference;

    /**
     * Delegate given at construction; the alert and premise button handlers call it without a null
     * check.
     */
    private AnnotationManagerDelegate mCallback;

    private OnAnnotationViewClickListener listener;

    public OnAnnotationViewClickListener getListener() {
        return listener;
    }

    public void setListener(OnAnnotationViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * layoutView is both the parent the popups are added to and the reference for their
     * constraints. Its id is used in every ConstraintSet connection, so it needs a valid view id.
     */
    public AnnotationViewManager(ConstraintLayout layoutView,
                                 AnnotationManagerDelegate callback) {

        this.layoutView = layoutView;
        mCallback = callback;
    }

    private Context getContext() {
        return layoutView.getContext();
    }

    /**
     * Returns true for every call, including a null item, which tells the cluster manager the
     * click was handled here.
     */
    @Override
    public boolean onClusterItemClick(final AbstractClusterItem clusterItem) {
        Log.d(TAG, "Cluster item clicked: " + clusterItem);

        if (clusterItem != null) {
            onAnnotationClicked(clusterItem);
        }

        return true;
    }

    /**
     * Returns whether a popup was showing. The hide animation and the detach from the layout
     * happen asynchronously after this returns.
     */
    public boolean hideVisibleAnnotationView() {
        boolean result = false;
        if (visibleAnnotationView != null) {
            removeVisibleAnnotationView(null);
            result = true;
        }
        return result;
    }

    /**
     * Clicks compare by reference. The same item does nothing. An item of the same class and layout
     * reuses the visible view and re-binds it. A different class or layout hides and removes the old
     * view first and adds the new one only from the completion callback.
     */
    private void onAnnotationClicked(ClusterItem clusterItem) {
        // Items are compared by reference, so an equal but distinct item object counts as a new
        // click.
        if (clusterItem == visibleAnnotationViewClusterItem) {
            Log.i(TAG, "The annotation view for this cluster item is already visible");
        } else {
            if (visibleAnnotationViewClusterItem != null) {
                if (usesSameLayout(visibleAnnotationViewClusterItem, clusterItem)) {
                    updateVisibleAnnotationView(clusterItem, null);
                } else {
                    removeVisibleAnnotationView(() -> {
                        addVisibleAnnotationView(clusterItem, null);
                    });
                }
            } else {
                addVisibleAnnotationView(clusterItem, null);
            }

        }
    }

    /**
     * Decides whether the visible view can be rebound in place. Classes must match exactly, and
     * itinerary items must also agree on isHotel, because hotels and other itinerary stages use
     * different layouts. For example, a hotel followed by another hotel reuses the view, but a
     * hotel followed by a flight stage removes it and inflates a new one.
     */
    private boolean usesSameLayout(ClusterItem first, ClusterItem second) {
        if (first.getClass() != second.getClass()) {
            return false;
        }
        if (first instanceof ItineraryClusterItem) {
            return ((ItineraryClusterItem) first).getItineraryItem().isHotel()
                    == ((ItineraryClusterItem) second).getItineraryItem().isHotel();
        }
        return true;
    }

    /**
     * Creates a new view for the specified cluster item.
     * If the passed cluster item is not supported null is returned.
     *
     * @param clusterItem the cluster item to create a view for
     * @return a new view, or null if the cluster item is not supported
     */
    private View annotationViewForClusterItem(ClusterItem clusterItem) {
        View annotationView = null;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (clusterItem instanceof AlertClusterItem) {
            annotationView = inflater.inflate(R.layout.alert_info_window, layoutView, false);
            setupAlertInfoWindow(annotationView, (AlertClusterItem) clusterItem);
        } else if (clusterItem instanceof ItineraryClusterItem) {
            ItineraryClusterItem itineraryClusterItem = (ItineraryClusterItem) clusterItem;
            // The hotel check here must match the one in usesSameLayout and
            // setupAnnotationViewForClusterItem, or a rebind would fill a layout that lacks the
            // expected views.
            if (itineraryClusterItem.getItineraryItem().isHotel()) {
                annotationView = inflater.inflate(R.layout.hotel_info_window, layoutView, false);
                setupHotelInfoWindow(annotationView, itineraryClusterItem);
            }else {
                annotationView = inflater.inflate(R.layout.itinerary_info_window, layoutView, false);
                setupItineraryInfoWindow(annotationView, itineraryClusterItem);
            }

        } else if (clusterItem instanceof VesselClusterItem) {
            annotationView = inflater.inflate(R.layout.vessel_info_window, layoutView, false);
            setupVesselInfoWindow(annotationView, (VesselClusterItem) clusterItem);
        } else if (clusterItem instanceof PremiseClusterItem){
            annotationView = inflater.inflate(R.layout.premise_info_window,layoutView, false);
            setupPremiseInfoWindow(annotationView, (PremiseClusterItem)clusterItem);
        }

        return annotationView;
    }

    /**
     * Fills an already inflated view using the same type dispatch as annotationViewForClusterItem.
     * The caller must pass a view whose layout matches the item, which usesSameLayout ensures on
     * the update path.
     */
    private void setupAnnotationViewForClusterItem(View view, ClusterItem clusterItem) {
        if (clusterItem instanceof AlertClusterItem) {
            setupAlertInfoWindow(view, (AlertClusterItem) clusterItem);
        } else if (clusterItem instanceof ItineraryClusterItem) {
            ItineraryClusterItem itineraryClusterItem = (ItineraryClusterItem) clusterItem;
            if (itineraryClusterItem.getItineraryItem().isHotel()) {
                setupHotelInfoWindow(view, itineraryClusterItem);
            } else {
                setupItineraryInfoWindow(view, itineraryClusterItem);
            }
        } else if (clusterItem instanceof VesselClusterItem) {
            setupVesselInfoWindow(view, (VesselClusterItem) clusterItem);
        }else if(clusterItem instanceof PremiseClusterItem){
            setupPremiseInfoWindow(view, (PremiseClusterItem) clusterItem);
        }
    }

    /**
     * Inflates the popup, attaches it below the bottom edge of layoutView, then animates it up
     * into place. The two visibility fields are set before the animation starts, so a second click
     * during the slide-in is compared against this item.
     */
    private void addVisibleAnnotationView(final ClusterItem clusterItem,
                                          final AnnotationAnimationCallback callback) {

        Log.d(TAG, "Adding annotation for cluster item: " + clusterItem);

        final View view = annotationViewForClusterItem(clusterItem);
        if (view == null) {
            Log.i(TAG, "Cluster item of class " + clusterItem.getClass() + " is not supported for creating an annotationView");
            return;
        }

        // A tap anywhere on the popup reports the item the view currently shows to the listener,
        // if one is set.
        view.setTag(clusterItem);
        view.setOnClickListener((v) -> {
            Log.d(TAG, "View clicked");
            if (listener != null)
                listener.onAnnotationClicked((ClusterItem) v.getTag());
        });

        // Set only after a supported view is created, so an unsupported item leaves the state
        // unchanged.
        visibleAnnotationView = view;
        visibleAnnotationViewClusterItem = clusterItem;

        // A fresh id is required because ConstraintSet addresses views by id, and the inflated
        // layout's root may have none or may share an id with a previous popup still sliding out.
        view.setId(Utilities.generateViewId());

        // A width of 0 is match-constraint, so the popup stretches between the left and right
        // connections made below.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);

        layoutView.addView(view);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layoutView);
        constraintSet.connect(view.getId(), ConstraintSet.LEFT, layoutView.getId(), ConstraintSet.LEFT);
        constraintSet.connect(view.getId(), ConstraintSet.RIGHT, layoutView.getId(), ConstraintSet.RIGHT);
        // The top is tied to the parent's bottom, so the popup starts just off the visible area.
        // The show animation then moves it to a bottom-aligned position, which produces the
        // slide-up.
        constraintSet.connect(view.getId(), ConstraintSet.TOP, layoutView.getId(), ConstraintSet.BOTTOM);
        constraintSet.applyTo(layoutView);

        layoutView.requestLayout();

        showAnnotationView(view, callback);
    }

    /**
     * Clears both fields immediately but removes the view from layoutView only when the hide
     * transition ends. A new popup can therefore be added while the old one is still sliding out.
     * If no popup is visible, animateAnnotationView returns early and the callback is never
     * called.
     */
    private void removeVisibleAnnotationView(final AnnotationAnimationCallback callback) {
        Log.d(TAG, "Removing annotation for cluster item: " + visibleAnnotationViewClusterItem);

        // The view is captured in a local so the completion removes this exact view, even though
        // the fields are nulled before the animation ends.
        final View view = visibleAnnotationView;
        hideAnnotationView(visibleAnnotationView, () -> {
            layoutView.removeView(view);

            if (callback != null) {
                callback.onAnnotationAnimationComplete();
            }
        });

        visibleAnnotationView = null;
        visibleAnnotationViewClusterItem = null;
    }

    /**
     * Slides the visible view out, rebinds it to the new item while it is hidden, and slides it
     * back in. The item field keeps the old item until the rebind runs.
     */
    private void updateVisibleAnnotationView(final ClusterItem clusterItem,
                                             final AnnotationAnimationCallback callback) {
        Log.d(TAG, "Updating annotation for cluster item from: " + visibleAnnotationViewClusterItem + " to " + clusterItem);


        final View view = visibleAnnotationView;
        hideAnnotationView(view, () -> {
            // If the popup was removed or replaced during the hide, the rebind is dropped.
            // Otherwise a detached or stale view would be refilled and shown again.
            if (visibleAnnotationView != view) {
                return;
            }
            setupAnnotationViewForClusterItem(view, clusterItem);
            view.setTag(clusterItem);
            visibleAnnotationViewClusterItem = clusterItem;
            Log.d(TAG, "Going to show again");
            showAnnotationView(view, callback);
        });
    }

    private void showAnnotationView(View annotationView, final AnnotationAnimationCallback callback) {
        animateAnnotationView(annotationView, true, callback);
    }

    private void hideAnnotationView(View annotationView, final AnnotationAnimationCallback callback) {
        animateAnnotationView(annotationView, false, callback);
    }

    /**
     * Rebuilds the popup's constraints from scratch and lets an AutoTransition animate the change.
     * Show aligns the popup's bottom with the parent's bottom; hide aligns its top with the
     * parent's bottom, below the visible edge.
     */
    private void animateAnnotationView(View annotationView,
                                       final boolean show,
                                       final AnnotationAnimationCallback callback) {

        if(annotationView == null)
            return;

        final long startTime = System.currentTimeMillis();
        // The work is posted to layoutView's message queue, so the transition is set up on a later
        // pass of the main loop rather than inside the caller. The elapsed time is logged only for
        // diagnosis.
        layoutView.post(() -> {
            long endTime = System.currentTimeMillis();
            long postDelta = endTime - startTime;

            Log.d(TAG, "Time elapsed before post invoked " + postDelta + "ms");
            // Showing uses a gentler acceleration curve (factor 0.5) and hiding a steeper one
            // (factor 1.5), so a hiding popup picks up speed as it leaves.
            float factor = show ? 0.5f : 1.5f;
            Transition transition = new AutoTransition();
            transition.setInterpolator(new AccelerateInterpolator(factor));
            transition.setDuration(ANNOTATION_VIEW_ANIMATION_DURATION);

            transition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    Log.d(TAG, "annotationView transition started");
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    Log.d(TAG, "annotationView transition ended");
                    // Only a completed transition fires the callback; the cancel, pause and resume
                    // handlers do nothing.
                    if (callback != null) {
                        callback.onAnnotationAnimationComplete();
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });

            // Must be called before the new constraints are applied, so the transition captures
            // the current layout as its starting state.
            TransitionManager.beginDelayedTransition(layoutView, transition);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(layoutView);

            int viewId = annotationView.getId();

            // Clearing first drops the previous vertical connection. Otherwise the popup would
            // hold both the top and bottom connections at once.
            constraintSet.clear(viewId);

            constraintSet.constrainWidth(viewId, 0);
            constraintSet.constrainHeight(viewId, ViewGroup.LayoutParams.WRAP_CONTENT);

            constraintSet.connect(viewId, ConstraintSet.LEFT, layoutView.getId(), ConstraintSet.LEFT);
            constraintSet.connect(viewId, ConstraintSet.RIGHT, layoutView.getId(), ConstraintSet.RIGHT);

            if (show) {
                constraintSet.connect(viewId, ConstraintSet.BOTTOM, layoutView.getId(), ConstraintSet.BOTTOM);
            } else {
                constraintSet.connect(viewId, ConstraintSet.TOP, layoutView.getId(), ConstraintSet.BOTTOM);
            }

            constraintSet.applyTo(layoutView);

            layoutView.requestLayout();

        });
    }

    /**
     * Fills an alert popup from the alert and from Realm lookups. The country name, a category or
     * location-type name, and an icon are resolved by id, with "N/A" and a question-mark icon as
     * fallbacks. A media download button is shown only when the alert has media. The lookups run
     * inside one Realm instance that closes when the try block ends.
     */
    private void setupAlertInfoWindow(View annotationView,
                                      AlertClusterItem alertClusterItem) {
        View leftView = annotationView.findViewById(R.id.leftView);
        ConstraintLayout imageViewContainer = annotationView.findViewById(R.id.imageViewContainer);
        ScrollView scrollView = annotationView.findViewById(R.id.scrollView);
        ImageView imageView = annotationView.findViewById(R.id.imageView);
        ImageView closeImageView = annotationView.findViewById(R.id.closeImageView);
        TextView topTextView = annotationView.findViewById(R.id.topTextView);
        TextView superTextView = annotationView.findViewById(R.id.superTextView);
        TextView titleTextView = annotationView.findViewById(R.id.titleTextView);
        TextView descriptionTextView = annotationView.findViewById(R.id.descriptionTextView);

        FloatingActionButton button = annotationView.findViewById(R.id.fab);

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            Alert alert = alertClusterItem.getAlert();

            // Collects every stored location type id. An alert whose category id appears in this
            // list is labelled as a user location type, and any other category id is looked up as
            // a feed category.
            ArrayList<String> categories = new ArrayList<>();
            List<RealmLocationType> realmLocationTypes = realm.where(RealmLocationType.class).findAll();
            if (realmLocationTypes == null) {
                throw new RuntimeException("No UserLocationType stored.");
            } else {
                for (RealmLocationType realmLocationType : realmLocationTypes) {
                    categories.add(realmLocationType.getUserLocationTypeId());
                }
            }

            RealmCountry realmCountry = realm.where(RealmCountry.class).equalTo("countryId", alert.getCountryId()).findFirst();
            String countryName = realmCountry != null ? realmCountry.getCountryName() : "N/A";

            String categoryName;

            RealmFeedCategory category = null;
            RealmLocationType locationType = null;

            if (!categories.contains(alert.getCategoryId())) {
                category = realm.where(RealmFeedCategory.class).equalTo("categoryId", alert.getCategoryId()).findFirst();
                categoryName = category != null ? category.getCategoryName() : "N/A";
            } else {
                locationType = realm.where(RealmLocationType.class).equalTo("userLocationTypeId", alert.getCategoryId())
                        .findFirst();
                categoryName = locationType != null ? locationType.getUserLocationTypeName() : "N/A";
            }

            // Dates are formatted with AlertUtil's shared formatter; a missing start date shows
            // "N/A".
            String startDate = alert.getStartDate() != null ? AlertUtil.getAlertSdf().format(alert.getStartDate()) : "N/A";

            int alertColour = Utilities.colourForAlert(getContext(), alert, DEFAULT_COLOUR);

            topTextView.setText(countryName);
            // Produces text such as "<start date> ∙ <category name>", with a bullet between the
            // two parts.
            superTextView.setText(startDate + " \u2219 " + categoryName);
            titleTextView.setText(alert.getTitle() != null ? alert.getTitle() : "");

            // The description is parsed as HTML, so markup in the alert text is rendered rather
            // than shown literally.
            descriptionTextView.setText((alert.getDescription() != null ? Html.fromHtml(alert.getDescription()) : ""));

            // The icon id comes from whichever record supplied the name. If that lookup found
            // nothing, drawableId stays null and getCategoryIcon falls back to the question mark.
            String drawableId = null;
            if (!categories.contains(alert.getCategoryId())) {
                if (category != null)
                    drawableId = category.getCategoryId();
            } else {
                if (locationType != null)
                    drawableId = locationType.getUserLocationTypeId();
            }

            int drawable = getCategoryIcon(drawableId, imageView.getContext());
            imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), drawable));

            // Media rows for the alert are read in ascending mediaName order, and that order is
            // kept in the list passed to onDownloadRequired.
            final RealmResults<RealmMedia> medias = realm.where(RealmMedia.class).equalTo("alertId", alert.getAlertId()).sort("mediaName", Sort.ASCENDING).findAll();
            if (medias.size() > 0) {
                ArrayList<Media> mediaList = new ArrayList<>();
                for (RealmMedia realmMedia : medias) {
                    mediaList.add(new Media(realmMedia));
                }

                // When the button is shown, the scroll view's bottom padding is set to 85 pixels
                // and the button is tinted with the alert colour.
                button.setVisibility(View.VISIBLE);
                scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), 85);

                final int fabColour = alertColour;
                button.setBackgroundTintList(ColorStateList.valueOf(fabColour));

                button.setOnClickListener((view) -> {
                    mCallback.onDownloadRequired(mediaList);
                });
            } else {
                button.setVisibility(View.GONE);
                button.setOnClickListener(null);
            }


            // Set colours
            LayerDrawable layerDrawable = (LayerDrawable) imageViewContainer.getBackground();
            // Requires the container background to be a LayerDrawable holding a GradientDrawable
            // under the id main; any other background fails the casts.
            GradientDrawable mainDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.main);
            mainDrawable.setColor(alertColour);
            leftView.setBackgroundColor(alertColour);
        }

        // Closing goes through the same hide-then-detach path as hideVisibleAnnotationView.
        closeImageView.setOnClickListener((View view) -> removeVisibleAnnotationView(null));

        View linearLayout = annotationView.findViewById(R.id.scrollViewContainerLinearLayout);
        // This listener reports the alert item bound at setup time. A rebind for another alert
        // runs this method again and replaces the listener.
        linearLayout.setOnClickListener(view -> {
            if(listener != null)
                listener.onAnnotationClicked(alertClusterItem);
        });
    }

    /**
     * Fills a travel-stage popup: traveller, stage position, travel type with status and icon, and
     * departure and arrival places and times.
     */
    private void setupItineraryInfoWindow(View annotationView,
                                          ItineraryClusterItem itineraryClusterItem) {
        ItineraryItem itineraryItem = itineraryClusterItem.getItineraryItem();
        ImageView imageView = annotationView.findViewById(R.id.imageView);
        TextView username = annotationView.findViewById(R.id.username);
        TextView stage = annotationView.findViewById(R.id.stageTextView);
        TextView travelType = annotationView.findViewById(R.id.travelType);
        ImageView travelTypeImage = annotationView.findViewById(R.id.travelTypeImage);
        TextView departurePlaceName = annotationView.findViewById(R.id.departurePlaceName);
        TextView departureTime = annotationView.findViewById(R.id.departureTime);
        TextView arrivalPlaceName = annotationView.findViewById(R.id.arrivalPlaceName);
        TextView arrivalTime = annotationView.findViewById(R.id.arrivalTime);

        String status;
        // An arrival time still in the future marks the stage "Scheduled"; otherwise it is
        // "Finished".
        if (itineraryItem.getArrivalDateTime_local().after(new Date())) {
            status = "Scheduled";
        } else {
            status = "Finished";
        }

        username.setText(itineraryItem.getTravellerName());

        int itineraryCount = 0;

        try (Realm r = Realm.getInstance(SolaceDB.getConfig())) {
            // The stage total is the number of stored itinerary items that share this item's
            // itineraryId. For example, index 2 with five matching rows shows "STAGE 2 of 5".
            RealmResults<RealmItineraryItem> realmItineraryCount = r.where(RealmItineraryItem.class).equalTo("itineraryId", itineraryItem.getItineraryId()).findAll();
            itineraryCount = realmItineraryCount.size();
            stage.setText("STAGE " + itineraryItem.getItineraryIndex() + " of " + itineraryCount);
            RealmItineraryType realmItineraryType = r.where(RealmItineraryType.class).equalTo("itineraryTypeId", itineraryItem.getItineraryTypeId()).findFirst();
            // The type name is read from the RealmItineraryType row found by this item's
            // itineraryTypeId. The icon is chosen from the type id through Utilities.
            travelType.setText(realmItineraryType.getItineraryTypeName() + " - " + status);
            travelTypeImage.setBackground(getContext().getDrawable(Utilities.drawableIdForTravelTypeDrawable(itineraryItem.getItineraryTypeId())));
        }

        departurePlaceName.setText(itineraryItem.getDepartureLocation());
        String departDateTime = formatDate(itineraryItem.getDepartureDateTime_local());
        departureTime.setText(departDateTime);

        arrivalPlaceName.setText(itineraryItem.getArrivalLocation());
        String arrivalFormat = formatDate(itineraryItem.getArrivalDateTime_local());
        arrivalTime.setText(arrivalFormat);
    }

    /**
     * Fills a hotel popup. The departure fields are used as the hotel's place and check-in time,
     * and the arrival time as check-out.
     */
    private void setupHotelInfoWindow(View annotationView,
                                      ItineraryClusterItem itineraryClusterItem) {
        ItineraryItem itineraryItem = itineraryClusterItem.getItineraryItem();
        ImageView imageView = annotationView.findViewById(R.id.imageView);
        TextView username = annotationView.findViewById(R.id.username);
        TextView stage = annotationView.findViewById(R.id.stageTextView);
        TextView travelType = annotationView.findViewById(R.id.travelType);
        ImageView travelTypeImage = annotationView.findViewById(R.id.travelTypeImage);
        TextView placeName = annotationView.findViewById(R.id.placeName);
        TextView checkInTime = annotationView.findViewById(R.id.checkInTime);
        TextView checkOutTime = annotationView.findViewById(R.id.checkOutTime);

        String status;
        if (itineraryItem.getArrivalDateTime_local().after(new Date())) {
            status = "Scheduled";
        } else {
            status = "Finished";
        }

        username.setText(itineraryItem.getTravellerName());

        int itineraryCount = 0;

        try (Realm r = Realm.getInstance(SolaceDB.getConfig())) {
            RealmResults<RealmItineraryItem> realmItineraryCount = r.where(RealmItineraryItem.class).equalTo("itineraryId", itineraryItem.getItineraryId()).findAll();
            itineraryCount = realmItineraryCount.size();
            stage.setText("STAGE " + itineraryItem.getItineraryIndex() + " of " + itineraryCount);
            // The hotel status text and the icon both come from Utilities.getHotelStatus, called
            // once for each.
            travelType.setText("Hotel" + " - " + Utilities.getHotelStatus(itineraryItem));
            travelTypeImage.setBackground(getContext().getDrawable(Utilities.drawableIdForHotelTypeDrawable(Utilities.getHotelStatus(itineraryItem))));
        }

        placeName.setText(itineraryItem.getDepartureLocation());
        String departDateTime = formatDate(itineraryItem.getDepartureDateTime_local());
        checkInTime.setText(departDateTime);

        String arrivalFormat = formatDate(itineraryItem.getArrivalDateTime_local());
        checkOutTime.setText(arrivalFormat);
    }

    /**
     * Formats a date as hours and minutes, the literal word "on", the day, short month name and
     * year separated by slashes, and the time-zone name, in the default locale and default time
     * zone.
     */
    private String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm 'on' dd/MMM/yyyy, z", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Resolves a drawable resource for a category id. A null id, or a lookup result of 0 (treated
     * as not found), falls back to the question-mark icon, so the result is never 0.
     */
    private int getCategoryIcon(String id, Context context) {
        int resourceId = 0;

        if (id != null) {
            resourceId = Utilities.resourceIdForCategoryDrawable(context, id);

            if (resourceId == 0) {
                resourceId = R.drawable.ic_question_mark;
            }
        } else {
            resourceId = R.drawable.ic_question_mark;
        }

        return resourceId;
    }

    /**
     * Fills the vessel popup from VesselData strings, using nullAsEmpty so missing fields show as
     * blank. Two fields are date strings, and a small helper formats each of size and coordinates.
     */
    private void setupVesselInfoWindow(View annotationView,
                                       VesselClusterItem vesselClusterItem) {

        VesselData vesselData = vesselClusterItem.getVesselData();

        // Set up header
        LinearLayout headerLinearLayout = annotationView.findViewById(R.id.headerLinearLayout);
        headerLinearLayout.setBackgroundColor(CustomThemeManager.getPrimaryColour());
        TextView titleTextView = annotationView.findViewById(R.id.titleTextView);
        titleTextView.setText(Utilities.nullAsEmpty(vesselData.getVesselName()));
        TextView subTitleTextView = annotationView.findViewById(R.id.subTitleTextView);
        subTitleTextView.setText(Utilities.nullAsEmpty(vesselData.getCustomerName()));

        // Set up properties
        TextView typeDetailsTextView = annotationView.findViewById(R.id.typeDetailsTextView);
        typeDetailsTextView.setText(Utilities.nullAsEmpty(vesselData.getVesselType()));

        TextView sizeDetailsTextView = annotationView.findViewById(R.id.sizeDetailsTextView);
        sizeDetailsTextView.setText(sizeForVessel(vesselData));

        TextView classDetailsTextView = annotationView.findViewById(R.id.classDetailsTextView);
        classDetailsTextView.setText(Utilities.nullAsEmpty(vesselData.getVesselClass()));

        TextView draughtDetailsTextView = annotationView.findViewById(R.id.draughtDetailsTextView);
        draughtDetailsTextView.setText(Utilities.nullAsEmpty(vesselData.getDraught()));

        TextView flagDetailsTextView = annotationView.findViewById(R.id.flagDetailsTextView);
        flagDetailsTextView.setText(Utilities.nullAsEmpty(vesselData.getFlagCountry()));

        TextView mmsiDetailsTextView = annotationView.findViewById(R.id.mmsiDetailsTextView);
        mmsiDetailsTextView.setText(Utilities.nullAsEmpty(vesselData.getMmsi()));

        TextView cargoDetailsTextView = annotationView.findViewById(R.id.cargoDetailsTextView);
        cargoDetailsTextView.setText(Utilities.nullAsEmpty(vesselData.getVesselTypeCargo()));

        TextView imoDetailsTextView = annotationView.findViewById(R.id.imoDetailsTextView);
        imoDetailsTextView.setText(Utilities.nullAsEmpty(vesselData.getImo()));

        // Set up journey information
        Date eta = null;
        // The ETA string is expected as month, day, hour and minute in UTC, with no year. For
        // example, "03151430" is displayed through sdf as "15 Mar 14:30", with the month name in
        // the default locale.
        SimpleDateFormat etaSdf = new SimpleDateFormat("MMddHHmm");
        etaSdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat sdf = new SimpleDateFormat("d MMM HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Blank values skip parsing, and a parse failure is only logged. In both cases eta stays
        // null and the field shows an empty string.
        if (!Utilities.isNullOrWhitespace(vesselData.getEta())) {
            try {
                eta = etaSdf.parse(vesselData.getEta());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        TextView estArrivalDetailsTextView = annotationView.findViewById(R.id.estArrivalDetailsTextView);
        estArrivalDetailsTextView.setText(eta != null ? sdf.format(eta) : "");

        TextView callSignDetailsTextView = annotationView.findViewById(R.id.callSignDetailsTextView);
        callSignDetailsTextView.setText(Utilities.nullAsEmpty(vesselData.getCallsign()));

        TextView sourceDetailsTextView = annotationView.findViewById(R.id.sourceDetailsTextView);
        sourceDetailsTextView.setText(Utilities.nullAsEmpty(vesselData.getSource()));

        TextView destinationDetailsTextView = annotationView.findViewById(R.id.destinationDetailsTextView);
        destinationDetailsTextView.setText(Utilities.nullAsEmpty(vesselData.getDestination()));

        // Set up technical information
        Date tsPosUtc = null;

        // The position timestamp carries a full year-to-seconds value in UTC. It is displayed with
        // the same day-month-time format as the ETA.
        SimpleDateFormat tsPosUtcSdf = new SimpleDateFormat("yyyyMMddHHmmss");
        tsPosUtcSdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (!Utilities.isNullOrWhitespace(vesselData.getTsPosUtc())) {
            try {
                tsPosUtc = tsPosUtcSdf.parse(vesselData.getTsPosUtc());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        TextView latestReportDateDetailsTextView = annotationView.findViewById(R.id.latestReportDateDetailsTextView);
        latestReportDateDetailsTextView.setText(tsPosUtc != null ? sdf.format(tsPosUtc) : "");

        TextView courseDetailsTextView = annotationView.findViewById(R.id.courseDetailsTextView);
        courseDetailsTextView.setText(Utilities.nullAsEmpty(vesselData.getCog()));

        TextView headingDetailsTextView = annotationView.findViewById(R.id.headingDetailsTextView);
        headingDetailsTextView.setText(Utilities.nullAsEmpty(vesselData.getHeading()));

        TextView speedDetailsTextView = annotationView.findViewById(R.id.speedDetailsTextView);
        speedDetailsTextView.setText(Utilities.nullAsEmpty(vesselData.getSog()));

        TextView coordinatesDetailsTextView = annotationView.findViewById(R.id.coordinateDetailsTextView);
        coordinatesDetailsTextView.setText(coordinateForVessel(vesselData));

        TextView navStatusDetailsTextView = annotationView.findViewById(R.id.navStatusDetailsTextView);
        navStatusDetailsTextView.setText(Utilities.nullAsEmpty(vesselData.getNavStatus()));

        TextView rateOfTurnDetailsTextView = annotationView.findViewById(R.id.rateOfTurnDetailsTextView);
        rateOfTurnDetailsTextView.setText(Utilities.nullAsEmpty(vesselData.getRot()));

        // Set up close button
        ImageView closeImageView = annotationView.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener((View view) -> removeVisibleAnnotationView(null));
    }

    /**
     * Rounds each coordinate to 8 significant digits and labels whichever are present. For
     * example, a latitude of "51.123456789" becomes "51.123457". If only that latitude is present
     * the text is "latitude: 51.123457", and with both present it is "(lat, lon)".
     */
    private String coordinateForVessel(VesselData vesselData) {
        String coordinate = "";

        String latitudeString = Utilities.treatWhitespaceAsNull(vesselData.getLatitude());
        String longitudeString = Utilities.treatWhitespaceAsNull(vesselData.getLongitude());

        if (latitudeString != null) {
            try {
                // The string is parsed to a double before rounding. A value that fails to parse is
                // logged, and the original string is shown unchanged.
                BigDecimal bigDecimal = new BigDecimal(Double.parseDouble(latitudeString));
                bigDecimal = bigDecimal.round(new MathContext(8));
                latitudeString = Double.toString(bigDecimal.doubleValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (longitudeString != null) {
            try {
                BigDecimal bigDecimal = new BigDecimal(Double.parseDouble(longitudeString));
                bigDecimal = bigDecimal.round(new MathContext(8));
                longitudeString = Double.toString(bigDecimal.doubleValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Whitespace-only or null inputs are treated as absent. With neither coordinate present
        // the result is an empty string.
        if (latitudeString != null && longitudeString != null) {
            coordinate = "(" + latitudeString + ", " + longitudeString + ")";
        } else if (latitudeString != null) {
            coordinate = "latitude: " + latitudeString;
        } else if (longitudeString != null) {
            coordinate = "longitude: " + longitudeString;
        }

        return coordinate;
    }

    /**
     * Builds the size text with metre units, length first. Length "200" and width "32" give "200m
     * x 32m"; with only the length present the text is "length: 200m"; with neither, an empty
     * string.
     */
    private String sizeForVessel(VesselData vesselData) {
        String size = "";

        String widthString = Utilities.treatWhitespaceAsNull(vesselData.getWidth());
        String lengthString = Utilities.treatWhitespaceAsNull(vesselData.getLength());

        if (widthString != null && lengthString != null) {
            size = lengthString + "m x " + widthString + "m";
        } else if (lengthString != null) {
            size = "length: " + lengthString + "m";
        } else if (widthString != null) {
            size = "width: " + widthString + "m";
        }

        return size;
    }

    /**
     * Fills the premise popup with its name and a description, and shows the contacts, users and
     * attachments buttons only when the subscription allows enhanced locations and matching rows
     * exist.
     */
    private void setupPremiseInfoWindow(View view, PremiseClusterItem premiseClusterItem)  {
        Premise premise = premiseClusterItem.getPremise();

        LinearLayout headerLinearLayout = view.findViewById(R.id.headerLinearLayout);
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        TextView descriptionTextView = view.findViewById(R.id.descriptionTextView);
        TextView contactsButton = view.findViewById(R.id.contactsButton);
        TextView usersButton = view.findViewById(R.id.usersButton);
        TextView attachmentsButton = view.findViewById(R.id.attachmentsButton);

        headerLinearLayout.setBackgroundColor(CustomThemeManager.getPrimaryColour());

        titleTextView.setText(Utilities.nullAsEmpty(premise.getPremiseName()));

        // A blank description is treated as absent. In that case the text view shows a placeholder
        // until the geocoding service replies through AddressResultReceiver.
        String description = Utilities.treatWhitespaceAsNull(premise.getPremiseDescription());
        if(description != null) {
            description = formatDescription(description);
            descriptionTextView.setText(description);
        }
        else{
            descriptionTextView.setText("Reverse geocoding address from location...");
            // Only the most recent premise text view is held. An earlier popup's pending result
            // would be written into this one instead.
            textViewWeakReference = new WeakReference<>(descriptionTextView);
            getGeocodedAddress(premise.getLatitude(), premise.getLongitude());
        }

        ImageView closeImageView = view.findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener((View view1) -> removeVisibleAnnotationView(null));
        // Without enhanced locations, all three buttons are hidden and the method returns before
        // any Realm query.
        if(!RealmUserSubscription.getUserSubscription().isEnhancedLocations()){
            contactsButton.setVisibility(View.GONE);
            usersButton.setVisibility(View.GONE);
            attachmentsButton.setVisibility(View.GONE);
            return;
        }
        // This query uses Realm's default instance, not the SolaceDB configuration used by the
        // other setup methods.
        try(Realm realm = Realm.getDefaultInstance()){
            //Setup button views
            RealmResults<RealmPremiseContact> filteredContacts = realm.where(RealmPremiseContact.class).equalTo("premiseId", premise.getPremiseId()).findAll();
            // Each button is shown only when at least one row for this premise exists, and its
            // listener passes the premise id to the delegate.
            if(filteredContacts.size() > 0){
                contactsButton.setVisibility(View.VISIBLE);
                contactsButton.setOnClickListener((view1)->{
                    mCallback.onPremiseContactPressed(premise.getPremiseId());
                });
            }else{
                contactsButton.setVisibility(View.GONE);
            }

            RealmResults<RealmPremiseUser> filteredUsers = realm.where(RealmPremiseUser.class).equalTo("premiseId",premise.getPremiseId()).findAll();
            if(filteredUsers.size() > 0){
                usersButton.setVisibility(View.VISIBLE);
                usersButton.setOnClickListener((view1) ->{
                    mCallback.onPremiseUserPressed(premise.getPremiseId());
                });
            }else{
                usersButton.setVisibility(View.GONE);
            }

            RealmResults<RealmMedia> filteredAttachments = realm.where(RealmMedia.class).equalTo("premiseId",premise.getPremiseId()).findAll();

            if(filteredAttachments.size() > 0){
                attachmentsButton.setVisibility(View.VISIBLE);
                attachmentsButton.setOnClickListener((view1) ->{
                    mCallback.onPremiseMediaPressed(premise.getPremiseId());
                });
            }else{

                attachmentsButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Puts a line break after each comma-space separator while keeping the comma. For example, "A,
     * B, C" becomes "A,\nB,\nC". The return value comes only from the replace call.
     */
    private String formatDescription(String description){
        String[] string = description.split(", ");

        StringBuilder sb = new StringBuilder();
        for (String s: string) {
            sb.append(s);
            sb.append("\n");
        }

        return description.replace(", ", ",\n");
    }

    /**
     * Starts FetchAddressIntentService with the coordinates and the shared result receiver as
     * intent extras. The reply arrives later in AddressResultReceiver.onReceiveResult.
     */
    private void getGeocodedAddress(double latitude, double longitude){
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        Intent intent = new Intent(getContext(), FetchAddressIntentService.class);
        intent.putExtra("com.solaceglobal.solacesecure.RECEIVER", mResultReceiver);
        intent.putExtra("com.solaceglobal.solacesecure.LOCATION_DATA_EXTRA", location);
        getContext().startService(intent);
    }

    /**
     * Receives the geocoding service's reply and writes it into the weakly held premise text view,
     * line-broken by formatDescription.
     */
    private class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(){
            // A handler on the main looper makes onReceiveResult run on the main thread, where the
            // text view may be updated.
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // If the popup's text view has been garbage-collected, the result is dropped.
            TextView textView = textViewWeakReference.get();

            if(textView == null)
                return;

            // 0 is the success result code
            if (resultCode != 0) {
                textView.setText("Address not found");
            } else {
                // A failure code, a missing bundle and a missing address string all show the same
                // "Address not found" text.
                if(resultData == null){
                    textView.setText("Address not found");
                    return;
                }
                String addressString = resultData.getString("com.solaceglobal.solacesecure.RESULT_DATA_KEY");

                if(addressString == null){
                    textView.setText("Address not found");
                    return;
                }else{
                    textView.setText(formatDescription(addressString));
                }
            }
        }
    }

    /**
     * Picasso transformation that crops the image to a centred square and draws it as a circle.
     */
    public class CropSquareTransformation implements Transformation {
        @Override public Bitmap transform(Bitmap source) {
            // The square side is the shorter edge, centred on the longer one. For example, a
            // 300x200 source gives size 200 with x = 50 and y = 0.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // Picasso expects the source to be recycled when a different bitmap is returned.
            // createBitmap can return the source itself when nothing is cropped, so it is recycled
            // only in that other case.
            if (squaredBitmap != source) {
                source.recycle();
            }

            // The output is a blank square of the same config. Painting the circle through a
            // shader leaves the corners transparent.
            Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            // A circle centred at (r, r) with radius r fills the square edge to edge. For size 200
            // it is centred at (100, 100) with radius 100.
            float r = size/2f;
            canvas.drawCircle(r, r, r, paint);

            squaredBitmap.recycle();
            return bitmap;
        }

        /**
         * Picasso combines this key into its cache keys, so it must differ from the key of any
         * other transformation that produces different output.
         */
        @Override public String key() { return "circle"; }
    }

}
