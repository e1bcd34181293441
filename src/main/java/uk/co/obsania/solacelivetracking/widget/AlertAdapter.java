/*
 * Lists Alert entries as cells showing a country name, a start date with a category name, the
 * alert title, a category icon and a colour strip. Most of the text is not on the Alert itself:
 * onBindViewHolder opens Realm to resolve the country and category names, choosing between the
 * location type and feed category tables through isLocationType, and opens it again to check for
 * stored media. The context used for the alert colour is set in onAttachedToRecyclerView, which
 * RecyclerView calls before it binds any row. Row taps go to an optional OnAlertClickCallback set
 * through setAlertClickCallback.
 */
package uk.co.obsania.solacelivetracking.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.Alert;
import uk.co.obsania.solacelivetracking.realm.RealmCountry;
import uk.co.obsania.solacelivetracking.realm.RealmFeedCategory;
import uk.co.obsania.solacelivetracking.realm.RealmLocationType;
import uk.co.obsania.solacelivetracking.realm.RealmMedia;
import uk.co.obsania.solacelivetracking.util.AlertUtil;
import uk.co.obsania.solacelivetracking.util.Utilities;

public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.ViewHolder> {

    /**
     * Null until the adapter is attached; only the alert colour lookup reads it.
     */
    private Context context;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout parent;

        private TextView titleTextView, detailsTextView, descriptionTextView;

        private ConstraintLayout imageViewContainer;

        private ImageView imageView;

        private View leftView;

        private ImageView mediaImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The inflated cell's root must be a ConstraintLayout or this cast fails.
            this.parent = (ConstraintLayout) itemView;
            this.titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            this.detailsTextView = (TextView) itemView.findViewById(R.id.detailsTextView);
            this.descriptionTextView = (TextView) itemView.findViewById(R.id.descriptionTextView);
            this.imageViewContainer = (ConstraintLayout) itemView.findViewById(R.id.imageViewContainer);
            this.imageView = (ImageView) itemView.findViewById(R.id.imageView);
            this.leftView = itemView.findViewById(R.id.leftView);
            this.mediaImageView = itemView.findViewById(R.id.mediaImageView);
        }
    }

    public interface OnAlertClickCallback {

        void onAlertClicked(Alert alert, int position);

    }

    /**
     * Held by reference; positions and item ids index straight into this list.
     */
    private List<Alert> alerts;

    /**
     * Created on the first alert that has a start date, then reused for every later bind.
     */
    private SimpleDateFormat sdf = null;

    /**
     * While null, taps on rows do nothing.
     */
    private OnAlertClickCallback alertClickCallback = null;

    public AlertAdapter(List<Alert> alerts) {
        this.alerts = alerts;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    @Override
    public long getItemId(int position) {
        // An id names a position, not an alert, so after an insert the same alert gets a different
        // id.
        return position;
    }

    /**
     * Fallback passed to the alert colour lookup.
     */
    private static final int DEFAULT_COLOUR = Color.GRAY;

    @Override
    public AlertAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.alert_cell, viewGroup, false);

        return new AlertAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        String title;

        Alert alert = alerts.get(position);

        String countryName;
        // Stays N/A when the alert has no start date.
        String dateText = "N/A";

        String categoryName;
        String categoryId;

        // The Realm instance closes at the end of this block, so only plain strings are kept from
        // the lookups.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            final RealmCountry realmCountry =  realm.where(RealmCountry.class).equalTo("countryId", alert.getCountryId()).findFirst();

            // A country id with no stored row shows N/A instead of failing.
            countryName = realmCountry != null ? realmCountry.getCountryName() : "N/A";

            // A category id that matches a stored location type is looked up there; any other id
            // is treated as a feed category, as is every id when no location types are stored.
            if (isLocationType(alert.getCategoryId())) {
                final RealmLocationType realmLocationType =  realm.where(RealmLocationType.class).equalTo("userLocationTypeId", alert.getCategoryId()).findFirst();

                categoryName = realmLocationType != null ? realmLocationType.getUserLocationTypeName() : "N/A";
                // categoryId stays null when no row matches, which makes getCategoryIcon fall back
                // to the question mark icon.
                categoryId = realmLocationType != null ? realmLocationType.getUserLocationTypeId() : null;
            } else {
                final RealmFeedCategory realmFeedCategory =  realm.where(RealmFeedCategory.class).equalTo("categoryId", alert.getCategoryId()).findFirst();

                categoryName = realmFeedCategory != null ? realmFeedCategory.getCategoryName() : "N/A";
                categoryId = realmFeedCategory != null ? realmFeedCategory.getCategoryId() : null;
            }
        }

        if (alert.getStartDate() != null) {
            if (sdf == null) {
                // create the date formatter once
                sdf = AlertUtil.getAlertSdf();
            }
            dateText = sdf.format(alert.getStartDate());
        }

        // The same colour fills the icon background layer and the left strip.
        int colour = Utilities.colourForAlert(this.context, alert, DEFAULT_COLOUR);

        // cell TextViews
        viewHolder.titleTextView.setText(countryName);

        // Joins the date and category with a bullet between spaces; with no start date it reads
        // N/A, the bullet, then the category name.
        final String detailsText = dateText + " " + "\u2219" + " " + categoryName;
        viewHolder.detailsTextView.setText(detailsText);

        title = alert.getTitle() != null ? alert.getTitle() : "";
        viewHolder.descriptionTextView.setText(title);

        final int resourceIdForCategory = getCategoryIcon(categoryId, viewHolder.imageView.getContext());
        viewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(viewHolder.imageView.getContext(),resourceIdForCategory));

        // The container background must be a LayerDrawable with a GradientDrawable layer whose id
        // is main; only that layer is recoloured.
        LayerDrawable layerDrawable = (LayerDrawable) viewHolder.imageViewContainer.getBackground();

        final GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.main);

        gradientDrawable.setColor(colour);

        viewHolder.leftView.setBackgroundColor(colour);

        viewHolder.parent.setOnClickListener(view -> {
            if (alertClickCallback != null) {
                // Reads the position at tap time rather than the bound one, so a moved row reports
                // its current index; NO_POSITION means the holder is no longer tied to a row and
                // the tap is ignored.
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                alertClickCallback.onAlertClicked(alerts.get(adapterPosition), adapterPosition);
            }
        });

        // show the media icon when the alert has any media stored
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            List<RealmMedia> realmMediaList = realm.where(RealmMedia.class).equalTo("alertId", alert.getAlertId()).sort("mediaName", Sort.ASCENDING).findAll();
            // Any stored media row shows the icon; with none it is INVISIBLE rather than GONE, so
            // it still takes its space in the layout.
            if (realmMediaList.size() > 0) {
                viewHolder.mediaImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mediaImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the drawable for the category, or the question mark icon when the id is null or the
     * lookup returns 0, which Android uses for no resource.
     */
    private int getCategoryIcon(String categoryId, Context context) {
        int resource;

        if (categoryId != null) {
            resource = Utilities.resourceIdForCategoryDrawable(context, categoryId);

            if (resource != 0) {
                return resource;
            }
        }
        return R.drawable.ic_question_mark;
    }

    /**
     * Opens its own Realm instance on each bind, collects every stored location type id and checks
     * membership: with ids A and B stored, A gives true and C gives false.
     */
    private boolean isLocationType(String categoryId) {
        ArrayList<String> locationTypeIds = new ArrayList<>();

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            List<RealmLocationType> allLocationTypes = realm.where(RealmLocationType.class).findAll();

            if (allLocationTypes != null && allLocationTypes.size() >= 1) {
                for (RealmLocationType  userLocationType: allLocationTypes) {
                    locationTypeIds.add(userLocationType.getUserLocationTypeId());
                }
            } else {
                // An empty location type table gives false, so the feed category table is used.
                return false;
            }
        }

        return locationTypeIds.contains(categoryId);
    }

    public OnAlertClickCallback getAlertClickCallback() {
        return alertClickCallback;
    }

    /**
     * The click listener reads this field on each tap, so setting it later also applies to rows
     * already bound.
     */
    public void setAlertClickCallback(OnAlertClickCallback alertClickCallback) {
        this.alertClickCallback = alertClickCallback;
    }
}
