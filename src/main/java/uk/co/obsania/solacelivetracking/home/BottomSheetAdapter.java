/*
 * Fills a bottom-sheet list with one row per alert, showing its title, its rounded distance from a
 * fixed user location and a category icon on a background tinted with the alert's colour. Rows are
 * bound from the alerts list by position. A click hands the alert at the row's current position to
 * an optional delegate, and because the listener reads the delegate only when clicked, setDelegate
 * takes effect even for rows already bound.
 */
package uk.co.obsania.solacelivetracking.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Alert;
import uk.co.obsania.solacelivetracking.util.Utilities;
import uk.co.obsania.solacelivetracking.util.ViewHolderOnClickDelegate;

/**
 * Manager for the bottom sheet recycler view
 */

public class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetAdapter.ViewHolder> {
    private final static int DEFAULT_COLOUR = Color.GRAY;
    /**
     * The list is kept as passed in, so the caller must notify the adapter after changing it for
     * counts and positions to stay in line.
     */
    private final List<Alert> alerts;
    /**
     * Must be non-null whenever a row is bound, since every distance is measured from it.
     */
    private final Location userLocation;
    private ViewHolderOnClickDelegate<Alert> delegate = null;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout imageViewContainer;
        private ImageView imageView;
        private TextView titleTextView;
        private TextView detailTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewContainer = itemView.findViewById(R.id.imageViewContainer);
            imageView = itemView.findViewById(R.id.imageView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            detailTextView = itemView.findViewById(R.id.detailTextView);
        }
    }

    public BottomSheetAdapter(List<Alert> alerts, Location location, ViewHolderOnClickDelegate delegate) {
        this.alerts = alerts;
        this.userLocation = location;
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public BottomSheetAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.bottom_sheet_cell, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    /**
     * The distance between the user location and alert
     */
    private String getKmFromAlert(Alert alert) {
        // get the alert as a location
        Location alertLocation = new Location("");
        alertLocation.setLatitude(alert.getLatitude());
        alertLocation.setLongitude(alert.getLongitude());

        // distance between the user and the alert
        float distance = userLocation.distanceTo(alertLocation);
        // Distances under 1000 m are shown in whole metres, others in kilometres rounded half up;
        // e.g. 2500 m gives 2.5, shown as "3km", 1499 m gives "1km", and 999.6 m gives "1000m".
        if(distance < 1000) {
            return Math.round(distance) + "m";
        }
        return Math.round(distance / 1000) + "km";
    }

    @Override
    public void onBindViewHolder(@NonNull BottomSheetAdapter.ViewHolder holder, int position) {
        // Get the data model based on position
        final Alert alert = alerts.get(position);

        // Set item views based on your views and data model
        holder.titleTextView.setText(alert.getTitle());
        holder.detailTextView.setText(getKmFromAlert(alert));

        // get the colour of the drawable
        int colour = Utilities.colourForAlert(holder.imageView.getContext(), alert, DEFAULT_COLOUR);

        int drawableId = getCategoryIcon(alert.getCategoryId(), holder.imageView.getContext());
        holder.imageView.setImageDrawable(ContextCompat.getDrawable(holder.imageView.getContext(), drawableId));

        // The container background must be a LayerDrawable with a GradientDrawable layer of id
        // main; any other background makes these casts throw ClassCastException.
        GradientDrawable drawable = (GradientDrawable) ((LayerDrawable) holder.imageViewContainer.getBackground()).findDrawableByLayerId(R.id.main);
        drawable.setColor(colour);

        // watch for clicks
        holder.itemView.setOnClickListener(v -> {
            if(delegate != null) {
                // The position is read at click time rather than captured at bind time, so the
                // alert passed still matches the row after items move; NO_POSITION, as during a
                // pending removal, ignores the click.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                delegate.onItemViewClicked(holder.itemView, alerts.get(adapterPosition));
            }
        });
    }

    /**
     * Get the category's icon if defined, or show the question mark.
     */
    private int getCategoryIcon(String categoryId, Context context) {
        // show the default if no category
        int drawableId = R.drawable.ic_question_mark;
        // A null category, or an id with no matching drawable (zero), falls back to the
        // question-mark icon.
        if(categoryId != null) {
            // try to find the category icon
            drawableId = Utilities.resourceIdForCategoryDrawable(context, categoryId);
            if(drawableId == 0) {
                drawableId = R.drawable.ic_question_mark;
            }
        }
        return drawableId;
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    public ViewHolderOnClickDelegate<Alert> getDelegate() {
        return delegate;
    }

    public void setDelegate(ViewHolderOnClickDelegate<Alert> delegate) {
        this.delegate = delegate;
    }
}
