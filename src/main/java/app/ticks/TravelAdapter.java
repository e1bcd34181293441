/*
 * Shows reservations as cards, each either a trip from departure to arrival or a hotel stay, with
 * an icon, place names, formatted dates and an embedded map. Each holder owns a MapView and keeps
 * the GoogleMap once it is ready. bindItem hands the holder a callback through runWhenReady, and
 * when that callback runs it clears the map and draws for whatever reservation the holder is bound
 * to at that time. An offset is subtracted from adapter positions before the reservation list is
 * indexed, so position offset maps to the first reservation.
 */
package app.ticks;

import app.geofence.DirectionsPolyline;
import app.geofence.MapHelper;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import recycler.BaseRecyclerAdapter;
import recycler.SearchDataSource;

import java.util.HashMap;
import java.util.List;

import app.booking.Reservation;

import maps.MapController;

import uk.co.obsania.solacelivetracking.R;

public class TravelAdapter extends BaseRecyclerAdapter<Reservation> {

    /**
     * Number of adapter positions before the first reservation; getItem subtracts it.
     */
    private final int offset;
    /**
     * Shared by every row and passed to MapHelper.loadTypeIconCached for each travel reservation's
     * type icon.
     */
    private HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();

    public TravelAdapter(SearchDataSource<Reservation> source, List<Reservation> reservations, int offset) {
        super(source, reservations);

        this.offset = offset;
    }

    public TravelAdapter(SearchDataSource<Reservation> source, List<Reservation> reservations) {
        // An offset of 0 maps adapter positions directly to list indices.
        this(source, reservations, 0);
    }

    /**
     * Draws a route from the reservation's departure place to its arrival place. map.clear() runs
     * before the position check, so it runs even when the holder is no longer bound.
     */
    private void openDeparture(TravelViewHolder viewHolder, GoogleMap map) {
        map.clear();

        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }

        // The adapter position is read when the map callback runs, not when it was queued, so a
        // callback delayed until the map is ready still draws the holder's current reservation;
        // getItem applies the offset.
        Reservation reservation = getItem(viewHolder.getAdapterPosition());

        DirectionsPolyline polyLine = new DirectionsPolyline(viewHolder.itemView.getContext(), map, reservation.getItineraryTypeId());
        polyLine.setStart(reservation.getDeparturePlace().getLatLng());
        polyLine.setEnd(reservation.getArrivalPlace().getLatLng());
    }

    /**
     * Only a start point is set, from the reservation's departure place.
     */
    private void openArrival(TravelViewHolder viewHolder, GoogleMap map) {
        map.clear();

        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }

        Reservation reservation = getItem(viewHolder.getAdapterPosition());
        DirectionsPolyline polyLine = new DirectionsPolyline(viewHolder.itemView.getContext(), map, reservation.getItineraryTypeId());
        polyLine.setStart(reservation.getDeparturePlace().getLatLng());
    }

    public static class TravelViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements MapController.MapControllerListener {

        private ImageView iconView;
        private TextView stageText;
        private TextView departureTitle;
        private TextView departureText;
        private TextView departureDateTime;
        private TextView arrivalTitle;
        private TextView arrivalText;
        private TextView arrivalDateTime;
        private MapView mapView;
        /**
         * Holds at most one callback; a later bind before the map is ready replaces it, so only
         * the latest binding is drawn.
         */
        private OnMapReadyCallback pendingCallback = null;
        /**
         * Stays set once the map is ready, so every later bind draws at once instead of queuing.
         */
        private GoogleMap mapCallbackTarget;
        private CharSequence departureTitleDefault;
        private CharSequence arrivalTitleDefault;

        public TravelViewHolder(View view, BaseRecyclerAdapter adapter) {
            super(view, adapter);

            this.iconView = view.findViewById(R.id.imageView);
            this.stageText = view.findViewById(R.id.stageTextView);
            this.departureTitle = view.findViewById(R.id.departureTitleText);
            this.departureText = view.findViewById(R.id.departureTextView);
            this.departureDateTime = view.findViewById(R.id.departureDateTimeTextView);
            this.arrivalTitle = view.findViewById(R.id.arrivalTitleText);
            this.departureTitleDefault = this.departureTitle.getText();
            this.arrivalTitleDefault = this.arrivalTitle.getText();
            this.arrivalText = view.findViewById(R.id.arrivalTextView);
            this.arrivalDateTime = view.findViewById(R.id.arrivalDateTimeTextView);
            this.mapView = view.findViewById(R.id.map);
            // Taps go to the card rather than to the map.
            this.mapView.setClickable(false);
            // A MapView needs onCreate before it can show a map; null means no saved state is
            // restored.
            this.mapView.onCreate(null);

            // The controller is not stored here; the holder registers as its listener and receives
            // onMapReady through it.
            new MapController(this.mapView, this);
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            this.mapCallbackTarget = googleMap;

            // The callback is cleared after it runs, so a queued callback runs only once.
            OnMapReadyCallback cb = this.pendingCallback;

            if (cb != null) {
                cb.onMapReady(googleMap);
                this.pendingCallback = null;
            }
        }

        // Runs the callback now if the map is ready, otherwise once it becomes ready.
        public void runWhenReady(OnMapReadyCallback callback) {
            if (this.mapCallbackTarget != null) {
                callback.onMapReady(this.mapCallbackTarget);
            } else {
                this.pendingCallback = callback;
            }
        }
    }

    /**
     * For example, with offset 1, adapter position 3 reads items index 2. Positions below offset
     * give a negative index, so callers must pass positions of at least offset.
     */
    @Override
    protected Reservation getItem(int i) {
        i -= offset;

        return items.get(i);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, final int position, final Reservation reservation) {
        TravelViewHolder viewHolder = (TravelViewHolder) holder;
        OnMapReadyCallback callback;
        Context context = viewHolder.itemView.getContext();

        // Travel reservations show as a trip from departure to arrival place. Hotel ones show as
        // a hotel stay with check-in and check-out dates. The stage text is hidden in both cases.
        if (!reservation.isHotel()) {
            viewHolder.stageText.setVisibility(View.INVISIBLE);

            // Shares drawableCache across rows, keyed through the reservation's itinerary type id.
            viewHolder.iconView.setImageDrawable(MapHelper.loadTypeIconCached(context, reservation.getItineraryTypeId(), this.drawableCache));
            // The default titles are restored because a recycled holder may still show the hotel
            // titles.
            viewHolder.departureTitle.setText(viewHolder.departureTitleDefault);
            viewHolder.arrivalTitle.setText(viewHolder.arrivalTitleDefault);
            viewHolder.departureText.setText(reservation.getDeparturePlace().getName());
            viewHolder.departureDateTime.setText("On " + MapHelper.formatDate(reservation.getDepartureDateTime()));
            viewHolder.arrivalText.setText(reservation.getArrivalPlace().getName());
            // Made visible again because the hotel branch hides it.
            viewHolder.arrivalText.setVisibility(View.VISIBLE);
            viewHolder.arrivalDateTime.setText("On " + MapHelper.formatDate(reservation.getArrivalDateTime()));

            callback = map -> TravelAdapter.this.openDeparture(viewHolder, map);
        } else {
            viewHolder.stageText.setVisibility(View.INVISIBLE);

            Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.hotel);

            // Tinted with colorSecondary; SRC_IN keeps the icon's shape and replaces its colour.
            drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorSecondary), PorterDuff.Mode.SRC_IN);
            viewHolder.iconView.setImageDrawable(drawable);
            viewHolder.departureTitle.setText("Check In");
            viewHolder.departureText.setText(reservation.getDeparturePlace().getName());
            viewHolder.departureDateTime.setText("On " + MapHelper.formatDate(reservation.getDepartureDateTime()));
            viewHolder.arrivalTitle.setText("Check Out");
            // Hotel stays show only the departure place's name; the arrival name is hidden.
            viewHolder.arrivalText.setVisibility(View.GONE);
            viewHolder.arrivalDateTime.setText("On " + MapHelper.formatDate(reservation.getArrivalDateTime()));

            callback = map -> TravelAdapter.this.openArrival(viewHolder, map);
        }

        // Runs the map callback immediately if this holder's map is ready, and otherwise queues
        // it.
        viewHolder.runWhenReady(callback);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.travel_cell, parent, false);
        return new TravelViewHolder(view, this);
    }
}
