/*
 * Binds geofence events to rows showing the notification text, the creation date and time, and the
 * geofence, location and user names, with a stripe colour and icon that depend on whether the
 * event was an entry. Each holder registers its clickable container and reports taps to the
 * EventClickListener given to the constructor, passing the row's adapter position. The events list
 * is read directly on every count and bind, and the adapter has no method of its own to change it.
 */
package app.ticks;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.GeofenceEvent;

public class GeofenceEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private EventClickListener listener;
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly.
     */
    ArrayList<GeofenceEvent> events;
    /**
     * Used to inflate rows and to resolve colours against its theme.
     */
    Activity activity;

    public GeofenceEventAdapter(Activity activity, ArrayList<GeofenceEvent> events, EventClickListener listener) {
        this.activity = activity;
        this.events = events;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        GeofenceEvent event = events.get(position);

        EventViewHolder viewHolder = (EventViewHolder) holder;

        viewHolder.eventText.setText(event.getAdminNotificationText());

        // Falls back to N/A when the event has no creation time; date and time are both formatted
        // from the same getCreatedOn value.
        String dateStr = "N/A";

        if (event.getCreatedOn() != null) {
            // dd/MM/yyyy writes day and month as two digits each, so day 5 of month 3 shows as
            // 05/03 followed by the four-digit year.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            dateStr = dateFormat.format(event.getCreatedOn());
        }

        viewHolder.dateText.setText(dateStr);

        String timeStr = "N/A";

        if (event.getCreatedOn() != null) {
            // HH is the 24-hour clock, so seven minutes and nine seconds past two in the afternoon
            // shows as 14:07:09.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            timeStr = timeFormat.format(event.getCreatedOn());
        }

        viewHolder.timeText.setText(timeStr);

        viewHolder.geofenceNameText.setText(event.getGeofenceName());
        viewHolder.locationNameText.setText(event.getGeofenceLocationName());
        viewHolder.userNameText.setText(event.getUserName());

        int color;
        int iconResId;

        // Entry events get the blue stripe and the enter icon; every other event gets dark gray
        // and the exit icon.
        if (event.getIsEnter()) {
            color = activity.getResources().getColor(R.color.blue, activity.getTheme());
            iconResId = R.drawable.ic_enter;
        } else {
            color = activity.getResources().getColor(R.color.darkGray, activity.getTheme());
            iconResId = R.drawable.ic_exit;
        }

        viewHolder.leftView.setBackgroundColor(color);
        viewHolder.iconView.setImageResource(iconResId);

        // The icon container's background must be a LayerDrawable holding a GradientDrawable layer
        // with id main, or these casts throw.
        LayerDrawable bg = (LayerDrawable) viewHolder.iconContainer.getBackground();
        GradientDrawable main = (GradientDrawable) bg.findDrawableByLayerId(R.id.main);

        int drawableColor = activity.getResources().getColor(R.color.blueDark, activity.getTheme());
        // The main layer is set to blueDark for every event, whether entering or leaving.
        main.setColor(drawableColor);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.geofence_event_list_item, parent, false);
        GeofenceEventAdapter.EventViewHolder holder = new GeofenceEventAdapter.EventViewHolder(view);
        return holder;
    }

    /**
     * Not static, so onClick can reach the adapter's listener field.
     */
    class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ConstraintLayout clickableContainer, iconContainer;
        TextView eventText, dateText, timeText, geofenceNameText, locationNameText, userNameText;
        ImageView iconView;
        View leftView;

        public EventViewHolder(View itemView) {
            super(itemView);

            clickableContainer = itemView.findViewById(R.id.clickableContainer);
            // Only this container is registered as a click source, so onClick receives no other
            // view.
            clickableContainer.setOnClickListener(this);
            iconContainer = itemView.findViewById(R.id.imageViewContainer);
            eventText = itemView.findViewById(R.id.eventTextView);
            dateText = itemView.findViewById(R.id.dateTextView);
            timeText = itemView.findViewById(R.id.timeTextView);

            geofenceNameText = itemView.findViewById(R.id.eventGeofenceName);
            locationNameText = itemView.findViewById(R.id.eventLocationName);
            userNameText = itemView.findViewById(R.id.eventUserName);

            iconView = itemView.findViewById(R.id.eventIcon);
            leftView = itemView.findViewById(R.id.leftView);
        }

        @Override
        public void onClick(View v) {
            // getAbsoluteAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row is being
            // removed when tapped, so the listener can receive -1.
            if (v == this.clickableContainer) { listener.onItemClick(v, getAbsoluteAdapterPosition()); }
        }
    }

    public interface EventClickListener {
        void onItemClick(View v, int position);
    }
}
