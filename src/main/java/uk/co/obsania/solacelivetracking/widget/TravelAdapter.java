/*
 * Lists Travel items as either a journey or a hotel stay, and each row has a small MapView marking
 * the places involved. Binding fills in the text and icon, then hands the holder a map callback.
 * The callback runs at once if the row's GoogleMap is already loaded, or is kept until
 * OnMapAndViewReadyListenerV2 calls onMapReady. Because it may run later, the callback clears the
 * map and reads its item again from the holder's adapter position at that time. It subtracts
 * mOffset through itemForPosition, so leading rows before the data are skipped.
 */
package uk.co.obsania.solacelivetracking.widget;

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
import com.jalverex.android.recyclerView.DataAdapter;
import com.jalverex.android.recyclerView.ViewHolderItemClickListener;

import java.util.HashMap;
import java.util.List;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.manualItinerary.model.Travel;
import uk.co.obsania.solacelivetracking.map.OnMapAndViewReadyListenerV2;
import uk.co.obsania.solacelivetracking.util.ItineraryMapManager;
import uk.co.obsania.solacelivetracking.util.ItineraryUtil;

public class TravelAdapter extends DataAdapter<Travel> {

    /**
     * Passed to getItineraryTypeDrawable for every journey row and never cleared here, so it lives
     * as long as the adapter.
     */
    private HashMap<String, Drawable> imageCache = new HashMap<>();

    /**
     * Number of rows before the data; for example, with offset 1 the row at position 3 shows mData
     * index 2.
     */
    private final int mOffset;

    public TravelAdapter(ViewHolderItemClickListener<Travel> callback, List<Travel> data, int offset) {
        super(callback, data);
        mOffset = offset;
    }

    public TravelAdapter (ViewHolderItemClickListener<Travel> callback, List<Travel> data) {
        this(callback, data, 0);
    }

    @NonNull
    @Override
    public DataAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.travel_cell, parent, false);
        return new TravelAdapter.ViewHolder(v, this);
    }

    @Override
    protected Travel itemForPosition(int position) {
        // Removing the offset turns a RecyclerView position into an mData index; this is also used
        // by the deferred map callbacks.
        return mData.get(position - mOffset);
    }

    @Override
    protected void onBindViewHolder(DataAdapter.ViewHolder viewHolder, int position, Travel travel) {
        TravelAdapter.ViewHolder holder = (TravelAdapter.ViewHolder) viewHolder;
        Context context = holder.itemView.getContext();

        // Both branches set each view the other branch changes, such as the titles, the arrival
        // text visibility and the icon, so a reused holder does not keep the other layout's state.
        if (!travel.isHotel()) {
            holder.stageTextView.setVisibility(View.INVISIBLE);
            // Restores the journey labels read from the layout when the holder was made, since a
            // hotel bind overwrites them with "Check In" and "Check Out".
            holder.departureTitleTextView.setText(holder.departureTitle);
            holder.arrivalTitleTextView.setText(holder.arrivalTitle);
            holder.arrivalTextView.setVisibility(View.VISIBLE);
            holder.imageView.setImageDrawable(ItineraryUtil.getItineraryTypeDrawable(context,
                    travel.getItineraryTypeId(), imageCache));

            holder.departureTextView.setText(travel.getDeparturePlace().getName());
            holder.departureDateTimeTextView.setText("On " + ItineraryUtil.formatDateString(travel.getDepartureDateTime()));

            holder.arrivalTextView.setText(travel.getArrivalPlace().getName());
            holder.arrivalDateTimeTextView.setText("On " + ItineraryUtil.formatDateString(travel.getArrivalDateTime()));

            holder.setMapReadyCallback(map -> {
                // The map is cleared before the position check, so an unbound holder still drops
                // the markers of the item it last showed.
                map.clear();

                // No position: the holder is no longer bound to an item
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                // The item is read again instead of using the captured travel, because the
                // callback can run after the holder has been bound to a different position.
                Travel itemForView = itemForPosition(holder.getAdapterPosition());
                ItineraryMapManager manager = new ItineraryMapManager(holder.itemView.getContext(), map,
                        itemForView.getItineraryTypeId());
                manager.setDepartureLatLng(itemForView.getDeparturePlace().getLatLng());
                manager.setArrivalLatLng(itemForView.getArrivalPlace().getLatLng());
            });
        }
        else {
            holder.stageTextView.setVisibility(View.INVISIBLE);

            Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.hotel);
            // SRC_IN replaces the hotel icon's colour with colorSecondary while keeping its shape.
            drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorSecondary), PorterDuff.Mode.SRC_IN);
            holder.imageView.setImageDrawable(drawable);

            holder.departureTitleTextView.setText("Check In");
            holder.departureTextView.setText(travel.getDeparturePlace().getName());
            holder.departureDateTimeTextView.setText("On " + ItineraryUtil.formatDateString(travel.getDepartureDateTime()));

            holder.arrivalTitleTextView.setText("Check Out");
            // A hotel row has no separate arrival place; the arrival date and time still shows as
            // the check-out time.
            holder.arrivalTextView.setVisibility(View.GONE);
            holder.arrivalDateTimeTextView.setText("On " + ItineraryUtil.formatDateString(travel.getArrivalDateTime()));

            holder.setMapReadyCallback(map -> {
                map.clear();

                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                Travel itemForView = itemForPosition(holder.getAdapterPosition());
                ItineraryMapManager manager = new ItineraryMapManager(holder.itemView.getContext(), map,
                        itemForView.getItineraryTypeId());
                // Only the departure point is set for a hotel, so the map marks a single place.
                manager.setDepartureLatLng(itemForView.getDeparturePlace().getLatLng());
            });
        }
    }

    /**
     * Holds the row's views and its MapView, and keeps one pending map callback until the map is
     * loaded. After that, new callbacks run straight away against the stored GoogleMap.
     */
    public static class ViewHolder extends DataAdapter.ViewHolder implements OnMapAndViewReadyListenerV2.OnGlobalLayoutAndMapReadyListener {
        private GoogleMap googleMap;
        private OnMapReadyCallback mapReadyCallback = null;

        private ImageView imageView;
        private TextView stageTextView;
        private TextView departureTitleTextView;
        private TextView departureTextView;
        private TextView departureDateTimeTextView;
        private TextView arrivalTitleTextView;
        private TextView arrivalTextView;
        private TextView arrivalDateTimeTextView;
        /**
         * Default titles read from the inflated layout before any bind, used to restore journey
         * rows.
         */
        private CharSequence departureTitle;
        private CharSequence arrivalTitle;

        private MapView mapView;

        public ViewHolder(View v, DataAdapter adapter) {
            super(v, adapter);
            imageView = v.findViewById(R.id.imageView);
            stageTextView = v.findViewById(R.id.stageTextView);
            departureTitleTextView = v.findViewById(R.id.departureTitleText);
            departureTextView = v.findViewById(R.id.departureTextView);
            departureDateTimeTextView = v.findViewById(R.id.departureDateTimeTextView);
            arrivalTitleTextView = v.findViewById(R.id.arrivalTitleText);
            arrivalTextView = v.findViewById(R.id.arrivalTextView);
            arrivalDateTimeTextView = v.findViewById(R.id.arrivalDateTimeTextView);
            departureTitle = departureTitleTextView.getText();
            arrivalTitle = arrivalTitleTextView.getText();

            mapView = v.findViewById(R.id.map);
            mapView.setClickable(false);

            // MapView needs its lifecycle forwarded before it loads a map; null means no saved
            // state is restored.
            mapView.onCreate(null);
            // Created only for what its constructor does: it calls this holder's onMapReady once
            // the map and the view layout are both ready; the instance is not kept.
            new OnMapAndViewReadyListenerV2(mapView, this);
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Storing the map lets later binds skip the wait and draw right away through
            // setMapReadyCallback.
            this.googleMap = googleMap;
            if (mapReadyCallback != null) {
                mapReadyCallback.onMapReady(googleMap);
                // Cleared after one run, so a pending draw happens only once.
                mapReadyCallback = null;
            }
        }

        /**
         * Before the map is ready only the latest callback is kept, so if several binds happen
         * first, the map draws the last one.
         */
        public void setMapReadyCallback(OnMapReadyCallback callback) {
            // If the map is ready, we can just call the given OnMapReadyCallback.
            if (googleMap != null) {
                callback.onMapReady(googleMap);
            }
            // Otherwise, assign it as the map call back, called again when GlobalLayout and Map
            // are both ready.
            else {
                mapReadyCallback = callback;
            }
        }
    }
}
