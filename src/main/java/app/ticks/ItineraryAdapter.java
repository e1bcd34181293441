/*
 * Lists itineraries. Each row shows the travellers, one stacked sub-view per stage, and a small
 * map of all the stages. Binding rebuilds the stage views for the row, then hands the holder a
 * drawing callback. Each row's MapView becomes ready asynchronously, so the holder keeps the
 * callback until the map arrives, or runs it at once if the map is already there. Row taps go
 * through the holder to the ViewBinder given at construction, along with the tapped itinerary.
 * Stage icons come from MapHelper using a String-keyed cache shared by all rows.
 */
package app.ticks;

import app.geofence.AppUtils;
import app.geofence.DirectionsPolyline;
import app.geofence.MapHelper;
import app.geofence.ViewBinder;
import maps.MapController;
import androidx.appcompat.content.res.AppCompatResources;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Itinerary;
import uk.co.obsania.solacelivetracking.model.ItineraryItem;

public class ItineraryAdapter extends RecyclerView.Adapter<ItineraryAdapter.ItineraryViewHolder> {
    private final List<Itinerary> itineraries;
    /**
     * Called from the holder's onClick with the tapped view and the itinerary at that position.
     */
    private ViewBinder<Itinerary> itineraryClickListener;
    /**
     * This icon cache is handed to MapHelper.loadTypeIconCached. It lives as long as the adapter
     * and is shared by every row.
     */
    private HashMap<String, Drawable> drawableCache = new HashMap<>();

    public ItineraryAdapter(List<Itinerary> itineraries, ViewBinder<Itinerary> itineraryClickListener) {
        this.itineraries = itineraries;
        this.itineraryClickListener = itineraryClickListener;
    }

    @Override
    public ItineraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.itinerary_cell, parent, false);

        return new ItineraryViewHolder(view, this);
    }

    /**
     * Names go into a HashSet so a traveller on several stages appears only once, and names that
     * emptyToNull turns into null are dropped. A HashSet has no defined order, so the comma-joined
     * names can come out in any order. For example, stages by A, B and A give "A, B" or "B, A". If
     * no names are left, the method returns "N/A".
     */
    private String getTravellerNames(Itinerary itinerary) {
        HashSet<String> uniqueNames = new HashSet<>();
        for (ItineraryItem item: itinerary.items) {
            String travelerName = AppUtils.emptyToNull(item.getTravellerName());
            if(travelerName != null) {
                uniqueNames.add(travelerName);
            }
        }

        StringBuilder delimitedNames = new StringBuilder();
        for (String name: uniqueNames) {
            // The separator goes before every name except the first, so the text has no leading or
            // trailing comma.
            if(delimitedNames.length() > 0) {
                delimitedNames.append(", ");
            }
            delimitedNames.append(name);
        }

        String output = delimitedNames.toString();
        return output.length() > 0 ?
                output  : "N/A";
    }

    @Override
    public void onBindViewHolder(ItineraryViewHolder holder, int position) {
        Itinerary itinerary = itineraries.get(position);
        Context context = holder.itemView.getContext();
        holder.titleView.setText(getTravellerNames(itinerary));
        holder.descriptionView.setText("This itinerary has " + itinerary.items.size() +
                " stage" + AppUtils.pluralSuffix(itinerary.items.size())
        );

        // An itinerary with a single stage hides both the stage-count text and every "Stage n"
        // label. Two or more stages show them.
        int stageVisibility = itinerary.items.size() == 1? View.GONE : View.VISIBLE;
        holder.descriptionView.setVisibility(stageVisibility);

        //if tickets exist, show it
        String reservationFileName = AppUtils.emptyToNull(itinerary.items.get(0).getFileName());
        // Only the first stage's file name decides whether the ticket icon shows. Reading item 0
        // means the itinerary must have at least one item.
        holder.ticketImageView.setVisibility(reservationFileName != null? View.VISIBLE : View.GONE);

        // Holders are recycled, so any stage views added for an earlier itinerary must be removed
        // before this one's are added.
        holder.parentLayout.removeAllViews();

        for(int i = 0; i < itinerary.items.size(); i++) {
            // Dividers go only between stages, so n stages get n - 1 gray lines, each 1 dp high.
            if(i > 0) {
                //add divider
                View view = new View(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int)AppUtils.dpToPxScaled(context, 1));
                view.setLayoutParams(lp);
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));

                int padding = (int)AppUtils.dpToPxScaled(context, 10);
                view.setPadding(padding, padding,padding,padding);
                holder.parentLayout.addView(view);
            }

            ItineraryItem item = itinerary.items.get(i);
            View itemView = LayoutInflater.from(context).inflate(R.layout.itinerary_item_cell, holder.parentLayout,false);

            ImageView imageView = itemView.findViewById(R.id.imageView);

            TextView stageTextView = itemView.findViewById(R.id.stageTextView);
            TextView departureTitleText = itemView.findViewById(R.id.departureTitleText);
            TextView departureText = itemView.findViewById(R.id.departureTextView);
            TextView departureDateTimeText = itemView.findViewById(R.id.departureDateTimeTextView);
            TextView arrivalTitleText = itemView.findViewById(R.id.arrivalTitleText);
            TextView arrivalText = itemView.findViewById(R.id.arrivalTextView);
            TextView arrivalDateTimeText = itemView.findViewById(R.id.arrivalDateTimeTextView);

            // Labels count from 1, so the item at index 0 shows "Stage 1".
            stageTextView.setText("Stage " + (i + 1));

            // Non-hotel stages use the icon for their itinerary type, taken through the shared
            // cache. Hotels always use the hotel drawable, tinted with colorSecondary.
            if(!item.isHotel()) {
                imageView.setImageDrawable(MapHelper.loadTypeIconCached(context, item.getItineraryTypeId(), this.drawableCache));
            } else {
                Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.hotel);
                // SRC_IN keeps the drawable's shape but replaces its pixels with colorSecondary.
                drawable.setColorFilter(ContextCompat
                        .getColor(context, R.color.colorSecondary)
                        , PorterDuff.Mode.SRC_IN);
                imageView.setImageDrawable(drawable);
            }

            // SET DEPARTURE
            departureTitleText.setText(!item.isHotel() ? "DEPARTING" : "CHECK IN");
            departureText.setText(item.getDepartureLocation());
            departureDateTimeText.setText(
                    (item.isHotel() ? "Check in " : "On ") +
                            MapHelper.formatDate(item.getDepartureDateTime_local())
            );

            // SET ARRIVAL
            if(!item.isHotel()) {
                arrivalTitleText.setText("ARRIVING");
            } else {
                // For hotels the arrival location is hidden, leaving only the check-out label and
                // date. Each stage view is freshly inflated, so this GONE never carries over to
                // another stage.
                arrivalTitleText.setText("CHECK OUT");
                arrivalText.setVisibility(View.GONE);
            }
            arrivalText.setText(item.getArrivalLocation());
            // Both branches format the same arrival time and differ only in the prefix: "Check out
            // " for hotels and "On " otherwise.
            arrivalDateTimeText.setText(
                    item.isHotel() ?
                    ("Check out " +
                    MapHelper.formatDate(item.getArrivalDateTime_local())) :
                    ("On " +
                    MapHelper.formatDate(item.getArrivalDateTime_local()))
            );

            holder.parentLayout.addView(itemView);
            stageTextView.setVisibility(stageVisibility);
        }

        // The callback may run after this holder has been bound again, so it re-reads the holder's
        // current position and itinerary instead of using the ones captured above.
        holder.runWhenMapReady(map -> {
            // Removes the markers and routes drawn for whatever itinerary this map showed before.
            map.clear();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The camera fit leaves 20 dp of padding around the included points.
            int padding = (int)AppUtils.dpToPxScaled(holder.itemView.getContext(), 20f);
            int adapterPosition = holder.getAdapterPosition();
            if(adapterPosition == RecyclerView.NO_POSITION) {
                return; // the holder is no longer bound to an adapter position
            }

            Itinerary itinerary1 = itineraries.get(adapterPosition);
            // The camera moves once per stage, so the last stage decides the final view. If the
            // last stage is transport, the map fits every point included so far, which covers all
            // earlier stages. If it is a hotel, the camera centres on the hotel at zoom 15. For
            // example, a flight followed by a hotel ends zoomed on the hotel, while a hotel
            // followed by a flight fits the hotel, the departure and the arrival.
            for(final ItineraryItem item : itinerary1.items) {
                CameraUpdate cu;

                if(!item.isHotel()) {
                    DirectionsPolyline directions = new DirectionsPolyline(holder.itemView.getContext(), map, item.getItineraryTypeId());
                    // The route draws its line while this loop decides where the camera goes.
                    directions.setFitMode(DirectionsPolyline.FitMode.NEVER);

                    LatLng departure = new LatLng(item.getDepartureLatitude(), item.getDepartureLongitude());
                    LatLng arrival = new LatLng(item.getArrivalLatitude(), item.getArrivalLongitude());

                    directions.setStart(departure);
                    directions.setEnd(arrival);

                    builder.include(departure);
                    builder.include(arrival);

                    // build() needs at least one point, which the two include calls above always
                    // supply.
                    cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
                } else {
                    LatLng departure = new LatLng(item.getDepartureLatitude(), item.getDepartureLongitude());
                    map.addMarker(new MarkerOptions().
                            position(departure));
                    // Hotel points also go into the bounds, so a later transport stage's fit
                    // includes the hotel too.
                    builder.include(departure);
                    cu = CameraUpdateFactory.newLatLngZoom(departure, 15);
                }

                map.moveCamera(cu);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itineraries.size();
    }

    public static class ItineraryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, MapController.MapControllerListener {
        private LinearLayout parentLayout;
        private ImageView ticketImageView;
        private TextView titleView, descriptionView;
        private ItineraryAdapter adapter;

        /**
         * Holds at most one waiting callback. A second runWhenMapReady call before the map is
         * ready replaces the first, so only the latest bind draws.
         */
        private OnMapReadyCallback pendingMapCallback = null;
        private MapView mapView;
        /**
         * Stays null until onMapReady. After that, callbacks run immediately.
         */
        private GoogleMap googleMap;

        @Override
        public void onMapReady(GoogleMap map) {
            this.googleMap = map;
            if(pendingMapCallback != null) {
                pendingMapCallback.onMapReady(map);
                // The callback is cleared after it runs once, so a repeated onMapReady does not
                // run it again.
                pendingMapCallback = null;
            }
        }

        public ItineraryViewHolder(View itemView, final ItineraryAdapter adapter) {
            super(itemView);

            this.parentLayout = itemView.findViewById(R.id.parentLinearLayout);
            this.ticketImageView = itemView.findViewById(R.id.ticketImageView);
            this.titleView = itemView.findViewById(R.id.titleTextView);
            this.descriptionView = itemView.findViewById(R.id.descriptionTextView);

            this.adapter = adapter;

            itemView.setOnClickListener(this);

            mapView = itemView.findViewById(R.id.map);
            mapView.setClickable(false);
            // MapView needs its lifecycle onCreate forwarded before it can load a map. Passing
            // null means no saved state is restored.
            mapView.onCreate(null);

            // the controller reports the ready map back through this listener
            new MapController(mapView, this);
        }

        // runs the callback now if the map is ready, otherwise once it becomes ready
        public void runWhenMapReady(OnMapReadyCallback callback) {
            if(googleMap != null)
                callback.onMapReady(googleMap);
            else
                pendingMapCallback = callback;
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps that arrive while the row has NO_POSITION, such as during removal, are ignored.
            if(adapter != null && position != RecyclerView.NO_POSITION) {
                adapter.itineraryClickListener.bind(
                        v,
                        adapter.itineraries.get(position)
                );
            }
        }
    }
}
