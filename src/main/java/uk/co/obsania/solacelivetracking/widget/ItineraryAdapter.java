/*
 * Renders each itinerary as a row with traveller names, a stage count, a ticket icon, a map of its
 * stages and one inflated sub-view per stage. Each holder creates its own MapView and receives the
 * GoogleMap once, through OnMapAndViewReadyListenerV2. Binding passes a drawing callback to
 * setOnMapReady, which runs it at once if the map is ready and otherwise stores it until
 * onMapReady. The drawing callback re-reads the holder's current position, so it draws whatever
 * itinerary the holder shows when the map arrives. Row taps go through the holder to the delegate,
 * along with the Itinerary at the current position.
 */
package uk.co.obsania.solacelivetracking.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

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
import uk.co.obsania.solacelivetracking.map.OnMapAndViewReadyListenerV2;
import uk.co.obsania.solacelivetracking.model.Itinerary;
import uk.co.obsania.solacelivetracking.model.ItineraryItem;
import uk.co.obsania.solacelivetracking.util.ItineraryMapManager;
import uk.co.obsania.solacelivetracking.util.ItineraryUtil;
import uk.co.obsania.solacelivetracking.util.Utilities;
import uk.co.obsania.solacelivetracking.util.ViewHolderOnClickDelegate;

public class ItineraryAdapter extends RecyclerView.Adapter<ItineraryAdapter.ViewHolder> {

    private final List<Itinerary> mItinerary;
    /**
     * One map kept for the adapter's lifetime and passed to ItineraryUtil.getItineraryTypeDrawable
     * on every bind of a travel stage.
     */
    private HashMap<String, Drawable> imageCache = new HashMap<>();
    private ViewHolderOnClickDelegate<Itinerary> mDelegate;

    public ItineraryAdapter(List<Itinerary> itinerary, ViewHolderOnClickDelegate<Itinerary> delegate) {
        mItinerary = itinerary;
        mDelegate = delegate;
    }

    @Override
    public int getItemCount() {
        return mItinerary.size();
    }

    @Override
    public ItineraryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itinerary_cell, parent, false);

        return new ViewHolder(v, this);
    }

    /**
     * Collects the distinct non-blank traveller names across all stages and joins them with a
     * comma and a space. Because a HashSet is used, duplicates collapse but the order is not
     * fixed: the names X, blank, X, Y give "X, Y" or "Y, X". When no stage has a name, "N/A" is
     * returned instead of an empty title.
     */
    private String getTravellerNames(Itinerary itinerary) {
        HashSet<String> namesSet = new HashSet<>();
        for (ItineraryItem item : itinerary.items) {
            String name = Utilities.treatWhitespaceAsNull(item.getTravellerName());
            if (name == null)
                continue;
            namesSet.add(name);
        }
        StringBuilder namesBuilder = new StringBuilder();
        for (String name : namesSet) {
            if (namesBuilder.length() > 0)
                namesBuilder.append(", ");
            namesBuilder.append(name);
        }

        String names = namesBuilder.toString();
        return names.length() > 0 ? names : "N/A";
    }

    @Override
    public void onBindViewHolder(ItineraryAdapter.ViewHolder viewHolder, int position) {
        Itinerary dataModel = mItinerary.get(position);

        View itemView = viewHolder.itemView;
        final Context c = itemView.getContext();

        viewHolder.titleTextView.setText(getTravellerNames(dataModel));
        // The count sentence is hidden when there is exactly one stage and shown for any other
        // count.
        viewHolder.descriptionTextView.setText("This itinerary has " + dataModel.items.size() + " stage" + Utilities.suffixIfNotOne(dataModel.items.size()));
        viewHolder.descriptionTextView.setVisibility(dataModel.items.size() == 1 ? View.GONE : View.VISIBLE);
        // Reads the first stage without a size check, so an itinerary with no items throws here.
        // The ticket icon shows only when that first stage's file name is non-blank.
        String tGuid = Utilities.treatWhitespaceAsNull(dataModel.items.get(0).getFileName());
        viewHolder.ticketImageView.setVisibility(tGuid != null ? View.VISIBLE : View.GONE);

        viewHolder.setOnMapReady(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Clearing first removes the markers and routes left by whatever row this recycled
                // holder showed before.
                googleMap.clear();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // The callback may run long after this bind, once the holder has been recycled or
                // removed. It therefore uses the current adapter position rather than the bound
                // one, and it draws nothing when that position is NO_POSITION.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;

                for (ItineraryItem item : mItinerary.get(viewHolder.getAdapterPosition()).items) {
                    if (!item.isHotel()) {
                        // Each travel stage gets its own ItineraryMapManager on the shared map,
                        // with its camera update type set to NEVER. Framing comes from the
                        // moveCamera calls in this callback, which include both endpoints of every
                        // travel stage.
                        ItineraryMapManager mapManager = new ItineraryMapManager(viewHolder.itemView.getContext(), googleMap, item.getItineraryTypeId());
                        mapManager.setCameraUpdateType(ItineraryMapManager.CameraUpdateType.NEVER);
                        LatLng startLatLng = new LatLng(item.getDepartureLatitude(), item.getDepartureLongitude());
                        LatLng endLatLng = new LatLng(item.getArrivalLatitude(), item.getArrivalLongitude());
                        mapManager.setDepartureLatLng(startLatLng);
                        mapManager.setArrivalLatLng(endLatLng);

                        builder.include(startLatLng);
                        builder.include(endLatLng);
                        int padding = (int) Utilities.dpToPx(viewHolder.itemView.getContext(), 20);
                        // The camera moves after every non-hotel stage to the bounds gathered so
                        // far, and once more after the loop so hotel points are framed as well.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
                    } else {
                        // A hotel stage is treated as one place: only its departure point is
                        // marked and added to the bounds, and its arrival coordinates are not used
                        // on the map.
                        LatLng startLatLng = new LatLng(item.getDepartureLatitude(), item.getDepartureLongitude());
                        googleMap.addMarker(new MarkerOptions().position(startLatLng));
                        builder.include(startLatLng);
                    }
                }
                int padding = (int) Utilities.dpToPx(viewHolder.itemView.getContext(), 20);
                // LatLngBounds.Builder.build throws when no point was included. Every stage adds
                // at least one point, so this holds as long as the itinerary has a stage. The 20
                // dp padding keeps edge markers away from the map border.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
            }
        });

        // A recycled holder still contains the previous row's stage views, so they are removed
        // before rebuilding; without this, stages would pile up across binds.
        viewHolder.parentLinearLayout.removeAllViews();
        for (int i = 0; i < dataModel.items.size(); i++) {
            // A 1 dp gray divider goes before every stage except the first, so n stages get n - 1
            // dividers.
            if (i > 0) {
                View dividerView = new View(c);
                dividerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Utilities.dpToPx(c, 1)));
                dividerView.setBackgroundColor(ContextCompat.getColor(c, R.color.gray));
                int padding = (int) Utilities.dpToPx(c, 10);
                dividerView.setPadding(padding, padding,padding,padding);
                viewHolder.parentLinearLayout.addView(dividerView);
            }
            ItineraryItem currentItem = dataModel.items.get(i);
            // Inflated against the container so it gets the right layout params, but it is
            // attached only after all its fields are filled.
            View view = LayoutInflater.from(c).inflate(R.layout.itinerary_item_cell, viewHolder.parentLinearLayout, false);

            ImageView cellImageView = (ImageView) view.findViewById(R.id.imageView);
            TextView stageTextView = (TextView) view.findViewById(R.id.stageTextView);
            TextView departingTextView = (TextView) view.findViewById(R.id.departureTitleText);
            TextView departureTextView = (TextView) view.findViewById(R.id.departureTextView);
            TextView departureDateTextView = (TextView) view.findViewById(R.id.departureDateTimeTextView);
            TextView arrivingTextView = (TextView) view.findViewById(R.id.arrivalTitleText);
            TextView arrivalTextView = (TextView) view.findViewById(R.id.arrivalTextView);
            TextView arrivalDateTextView = (TextView) view.findViewById(R.id.arrivalDateTimeTextView);

            stageTextView.setText("Stage " + (i + 1));


            // Travel stages use the icon for their itinerary type, while hotels use the hotel
            // drawable tinted with colorSecondary.
            if (!currentItem.isHotel()) {
                Drawable imageDrawable = ItineraryUtil.getItineraryTypeDrawable(c, currentItem.getItineraryTypeId(), imageCache);
                cellImageView.setImageDrawable(imageDrawable);
            } else {
                Drawable hotelDrawable = AppCompatResources.getDrawable(c, R.drawable.hotel);
                hotelDrawable.setColorFilter(ContextCompat.getColor(c, R.color.colorSecondary), PorterDuff.Mode.SRC_IN);
                cellImageView.setImageDrawable(hotelDrawable);
            }

            // For hotels, the departure fields carry the check-in place and date and the arrival
            // fields the check-out date, with the arrival location hidden.
            if (!currentItem.isHotel()) {
                departingTextView.setText("DEPARTING");
            } else {
                departingTextView.setText("CHECK IN");
            }
            departureTextView.setText(currentItem.getDepartureLocation());
            if (currentItem.isHotel()) {
                departureDateTextView.setText("Check in " + ItineraryUtil.formatDateString(currentItem.getDepartureDateTime_local()));
            } else {
                departureDateTextView.setText("On " + ItineraryUtil.formatDateString(currentItem.getDepartureDateTime_local()));
            }

            if (!currentItem.isHotel()) {
                arrivingTextView.setText("ARRIVING");
            } else {
                arrivingTextView.setText("CHECK OUT");
                arrivalTextView.setVisibility(View.GONE);
            }
            arrivalTextView.setText(currentItem.getArrivalLocation());
            if (currentItem.isHotel()) {
                arrivalDateTextView.setText("Check out " + ItineraryUtil.formatDateString(currentItem.getArrivalDateTime_local()));
            } else {
                arrivalDateTextView.setText("On " + ItineraryUtil.formatDateString(currentItem.getArrivalDateTime_local()));
            }

            viewHolder.parentLinearLayout.addView(view);
            // Stage numbers are hidden when there is only one stage, in step with the hidden count
            // sentence above.
            stageTextView.setVisibility(dataModel.items.size() == 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Owns one non-clickable MapView per row. The GoogleMap arrives in the background and is kept
     * so later binds can draw at once. A bind that comes before the map leaves its drawing in
     * pendingCallback.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnMapAndViewReadyListenerV2.OnGlobalLayoutAndMapReadyListener {
        private LinearLayout parentLinearLayout;
        private ImageView ticketImageView;
        private TextView titleTextView;
        private TextView descriptionTextView;
        private OnMapReadyCallback pendingCallback = null;
        private GoogleMap googleMap;
        private ItineraryAdapter adapter;
        private MapView mapView;

        public ViewHolder(View itemView, ItineraryAdapter adapter) {
            super(itemView);
            parentLinearLayout = (LinearLayout) itemView.findViewById(R.id.parentLinearLayout);
            ticketImageView = (ImageView) itemView.findViewById(R.id.ticketImageView);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            descriptionTextView = (TextView) itemView.findViewById(R.id.descriptionTextView);
            this.adapter = adapter;
            itemView.setOnClickListener(this);

            mapView = (MapView) itemView.findViewById(R.id.map);
            mapView.setClickable(false);
            // The MapView is created with no saved state, and OnMapAndViewReadyListenerV2 is given
            // this holder, which receives the GoogleMap through onMapReady.
            mapView.onCreate(null);
            new OnMapAndViewReadyListenerV2(mapView, this);
        }

        @Override
        public void onClick(View view) {
            // Reads the position at tap time, so a holder that is being removed (NO_POSITION) is
            // ignored and a row that has moved reports its current itinerary.
            int position = getAdapterPosition();
            if (adapter != null && position != RecyclerView.NO_POSITION) {
                adapter.mDelegate.onItemViewClicked(view, adapter.mItinerary.get(position));
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Keeps the map for later binds and runs the stored drawing callback at most once,
            // clearing it afterwards.
            this.googleMap = googleMap;
            if (pendingCallback != null) {
                pendingCallback.onMapReady(googleMap);
                pendingCallback = null;
            }
        }

        // Runs the callback now if the map is ready, otherwise once it becomes ready
        public void setOnMapReady(OnMapReadyCallback mapReadyCallback) {
            // Only one callback is held, so a second bind before the map is ready replaces the
            // first. Each callback reads the holder's current position anyway, so only the latest
            // row is drawn.
            if (googleMap != null) {
                mapReadyCallback.onMapReady(googleMap);
            } else {
                pendingCallback = mapReadyCallback;
            }
        }
    }
}
