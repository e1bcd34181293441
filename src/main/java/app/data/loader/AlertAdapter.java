/*
 * Feeds a RecyclerView with one cell per alert, showing its title, its distance from a fixed user
 * location and a category icon on a background tinted with the alert's colour. Each holder caches
 * its views once; every bind fills them from the alert at that position and sets a click that
 * hands the cell and its alert to the ViewBinder, if there is one.
 */
package app.data.loader;

import app.geofence.AppUtils;
import app.geofence.ViewBinder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Alert;

public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.AlertViewHolder> {
    private final List<Alert> alerts;
    /**
     * Origin for every distance label; it must be non-null, since distanceLabel calls distanceTo
     * on it.
     */
    private final Location userLocation;
    private ViewBinder<Alert> clickListener;

    public AlertAdapter(List<Alert> alerts, Location userLocation, ViewBinder<Alert> listener) {
        this.alerts = alerts;
        this.userLocation = userLocation;
        clickListener = listener;
    }

    /**
     * Falls back to the question-mark drawable when the category id is null or AppUtils returns 0,
     * which Android never uses as a resource id.
     */
    private int iconResourceFor(String categoryId, Context context) {
        if (categoryId != null) {
            int iconRes = AppUtils.getCategoryIconRes(context, categoryId);
            if (iconRes != 0) {
                return iconRes;
            }
        }

        return R.drawable.ic_question_mark;
    }

    private String distanceLabel(Alert alert) {
        Location location = new Location("");
        location.setLatitude(alert.getLatitude());
        location.setLongitude(alert.getLongitude());

        float distanceInMetres = userLocation.distanceTo(location);

        // Metres are compared before rounding: 950.4 gives "950m", 999.6 gives "1000m", 1499 gives
        // "1km" and 1500 gives "2km".
        if (distanceInMetres < 1000f) {
            return Math.round(distanceInMetres) + "m";
        } else {
            return Math.round(distanceInMetres / 1000f) + "km";
        }
    }

    private void onItemClicked(AlertViewHolder holder, View view) {
        if (clickListener != null) {
            // The position is read at click time, so the click maps to the alert now in that slot;
            // NO_POSITION (item removed or layout pending) drops the click.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            clickListener.bind(holder.itemView, alerts.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    @Override
    public void onBindViewHolder(AlertViewHolder holder, int position) {
        Alert alert = alerts.get(position);
        holder.titleView.setText(alert.getTitle());
        holder.detailView.setText(distanceLabel(alert));

        int colour = AppUtils.getAlertColour(holder.iconView.getContext(), alert, 0xff888888);
        int icon = iconResourceFor(alert.getCategoryId(), holder.iconView.getContext());
        Drawable drawable = ContextCompat.getDrawable(holder.iconView.getContext(), icon);
        holder.iconView.setImageDrawable(drawable);

        // The cell background must be a LayerDrawable whose layer with id main is a
        // GradientDrawable, or these casts throw.
        LayerDrawable layerDrawable = (LayerDrawable)holder.containerLayout.getBackground();
        GradientDrawable mainLayer = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.main);
        mainLayer.setColor(colour);

        // Set on every bind because holders are recycled; the lambda keeps the holder, not the
        // position.
        holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_cell, parent, false);
        return new AlertViewHolder(view);
    }

    public static class AlertViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout containerLayout;
        private ImageView iconView;
        private TextView titleView;
        private TextView detailView;

        public AlertViewHolder(View itemView) {
            super(itemView);

            // Looked up once per inflated cell, so binding never searches the view tree.
            containerLayout = itemView.findViewById(R.id.imageViewContainer);
            iconView = itemView.findViewById(R.id.imageView);
            titleView = itemView.findViewById(R.id.titleTextView);
            detailView = itemView.findViewById(R.id.detailTextView);
        }
    }
}
