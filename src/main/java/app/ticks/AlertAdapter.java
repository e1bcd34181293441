/*
 * Shows alerts as cells with a country name, start date and category, the alert title, a category
 * icon, a colour from AppUtils.getAlertColour and a marker when the alert has media. At each bind,
 * onBindViewHolder reads names from Realm, using isUserLocationCategory to choose the user
 * location type table or the category table, then checks for media records. The context used for
 * the colour is set in onAttachedToRecyclerView, so binding relies on the adapter being attached
 * first. Taps go through onItemClicked to an optional listener set by setOnAlertClickListener.
 */
package app.ticks;

import app.geofence.AppUtils;
import app.geofence.DateFormats;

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

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import app.model.CategoryRecord;
import app.model.Country2;
import app.model.Media2;
import app.model.UserLocationType2;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Alert;

public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.AlertViewHolder> {

    public interface OnAlertClickListener {
        void onAlertSelected(Alert alert, int position);
    }

    public static class AlertViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout root;
        private TextView titleView;
        private TextView detailsView;
        private TextView descriptionView;
        private ConstraintLayout imageContainer;
        private ImageView imageView;
        private View leftView;
        private ImageView mediaView;

        public AlertViewHolder(View root) {
            super(root);
            this.root = (ConstraintLayout) root;
            titleView = root.findViewById(R.id.titleTextView);
            detailsView = root.findViewById(R.id.detailsTextView);
            descriptionView = root.findViewById(R.id.descriptionTextView);
            imageContainer = root.findViewById(R.id.imageViewContainer);
            imageView = root.findViewById(R.id.imageView);
            leftView = root.findViewById(R.id.leftView);
            mediaView = root.findViewById(R.id.mediaImageView);
        }

    }

    /**
     * The alerts shown, one row each in list order. The constructor keeps the caller's list
     * without copying it.
     */
    private List<Alert> alerts;
    /**
     * Created on the first bind of an alert with a start date and reused for later binds.
     */
    private SimpleDateFormat dateFormat = null;
    /**
     * Set when the adapter is attached to a RecyclerView and null before that.
     */
    private Context context;
    private OnAlertClickListener listener = null;

    public AlertAdapter(List<Alert> alerts) {
        this.alerts = alerts;
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an alert's id changes when rows before it are added or
        // removed.
        return position;
    }

    /**
     * Returns the icon AppUtils maps to the category id; a null id or a result of 0 falls back to
     * the question mark icon.
     */
    private int resolveIconResource(String categoryId, Context context) {

        var resource = -1;

        if (categoryId != null) {

            resource = AppUtils.getCategoryIconRes(context, categoryId);

            if (resource != 0) {
                return resource;
            }

        }

        return R.drawable.ic_question_mark;
    }

    @Override
    public void onBindViewHolder(AlertViewHolder holder, int position) {

        var alert = alerts.get(position);
        // Opened per bind and closed in finally; names are read out as strings before the close
        // because Realm objects cannot be used after their Realm closes.
        var realm = Realm.getInstance(SolaceDB.getConfig());

        String countryName = null;
        String categoryName = null;
        String categoryId = null;
        String dateString = null;

        try {

            var country = realm.where(Country2.class).equalTo("countryId", alert.getCountryId()).findFirst();

            countryName = country != null ? country.getCountryName() : "N/A";

            // An id matching any user location type id is looked up in that table; every other id,
            // including one found nowhere, goes to the category table.
            var isUserLocation = isUserLocationCategory(alert.getCategoryId());

            if (isUserLocation) {
                var userLoc = realm.where(UserLocationType2.class).equalTo("userLocationTypeId", alert.getCategoryId()).findFirst();

                categoryName = userLoc != null ? userLoc.getUserLocationTypeName() : "N/A";
                // categoryId stays null when no record matches, which later selects the question
                // mark icon.
                categoryId = userLoc != null ? userLoc.getUserLocationTypeId() : null;
            } else {
                var category = realm.where(CategoryRecord.class).equalTo("categoryId", alert.getCategoryId()).findFirst();

                categoryName = category != null ? category.getCategoryName() : "N/A";
                categoryId = category != null ? category.getCategoryId() : null;
            }

        } finally {
            realm.close();
        }

        // With no start date the details line begins with "N/A"; for example, a category named
        // Fire gives "N/A ∙ Fire".
        dateString = "N/A";

        if (alert.getStartDate() != null) {

            if (dateFormat == null) {
                dateFormat = DateFormats.shortDateFormat();
            }

            dateString = dateFormat.format(alert.getStartDate());
        }

        int colour = AppUtils.getAlertColour(context, alert, Color.GRAY);

        holder.titleView.setText(countryName);
        holder.detailsView.setText(dateString + " \u2219 " + categoryName);
        holder.descriptionView.setText(alert.getTitle() != null ? alert.getTitle() : "");

        int iconResource = resolveIconResource(categoryId, holder.imageView.getContext());
        holder.imageView.setImageDrawable(ContextCompat.getDrawable(holder.imageView.getContext(), iconResource));

        // The container background must be a LayerDrawable whose layer R.id.main is a
        // GradientDrawable, or these casts throw; only that layer is recoloured.
        var layerDrawable = (LayerDrawable) holder.imageContainer.getBackground();
        var gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.main);

        gradientDrawable.setColor(colour);

        holder.leftView.setBackgroundColor(colour);

        // The holder is captured rather than the bound position, so the click reads the holder's
        // position at tap time.
        holder.root.setOnClickListener(v -> onItemClicked(holder, v));

        var realmMedia = Realm.getInstance(SolaceDB.getConfig());

        try {

            // Only the count matters: one matching media record makes the marker visible.
            var media = realmMedia.where(Media2.class).equalTo("alertId", alert.getAlertId()).sort("mediaName", Sort.ASCENDING).findAll();

            if (media.size() > 0) {
                holder.mediaView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the marker's space, so the layout does not
                // shift between alerts with and without media.
                holder.mediaView.setVisibility(View.INVISIBLE);
            }
        } finally {
            realmMedia.close();
        }
    }

    /**
     * Collects every user location type id and tests membership. An empty user location type table
     * gives false, so the regular category table is used.
     */
    private boolean isUserLocationCategory(String categoryId) {

        var categoryIds = new ArrayList<String>();
        var realm = Realm.getInstance(SolaceDB.getConfig());

        // Try-with-resources closes this Realm on every path, including the early return.
        try(realm) {

            var userLocationTypes = realm.where(UserLocationType2.class).findAll();

            if(userLocationTypes == null || userLocationTypes.size() < 1) {
                return false;
            }

            for(var userLocationType : userLocationTypes) {
                categoryIds.add(userLocationType.getUserLocationTypeId());
            }

        }

        // Tested after the Realm closes, using the copied id strings.
        return categoryIds.contains(categoryId);

    }

    /**
     * The position is read at tap time; NO_POSITION, as for a row being removed, ignores the tap.
     */
    private void onItemClicked(AlertViewHolder holder, View view) {

        if (listener != null) {
            var position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            var alert = alerts.get(position);

            listener.onAlertSelected(alert, position);
        }

    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        var inflater = LayoutInflater.from(parent.getContext());
        var view = inflater.inflate(R.layout.alert_cell, parent, false);

        return new AlertViewHolder(view);
    }

    public void setOnAlertClickListener(OnAlertClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.context = recyclerView.getContext();
    }
}
