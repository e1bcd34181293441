/*
 * Binds geofences into simple cells that show the name, location count, user count and creation
 * date, on top of a shared searchable base adapter. An offset lets the geofences start below rows
 * that this adapter does not own.
 */
package app.ticks;

import recycler.BaseRecyclerAdapter;
import recycler.SearchDataSource;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.GeoFence;

public class GeofenceSimpleAdapter extends BaseRecyclerAdapter<GeoFence> {
    /**
     * The number of leading positions before the first geofence. The two-argument constructor sets
     * it to 0.
     */
    private final int offset;

    public GeofenceSimpleAdapter(SearchDataSource<GeoFence> dataSource, List<GeoFence> fences) {
        this(dataSource, fences, 0);
    }

    public GeofenceSimpleAdapter(SearchDataSource<GeoFence> dataSource, List<GeoFence> fences, int offset) {
        super(dataSource, fences);
        this.offset = offset;
    }

    @Override
    protected GeoFence getItem(int position) {
        // Turns a list position into an item index. With offset 2, position 2 reads items[0] and
        // position 5 reads items[3]. Positions below the offset give a negative index and throw.
        return items.get(position - offset);
    }

    @Override
    protected void bindItem(BaseViewHolder holder, int position, GeoFence data) {

        GeofenceSimpleViewHolder vh =
                (GeofenceSimpleViewHolder)holder;
        vh.nameView.setText(data.getName());
        vh.locationsView.setText("Locations: " + String.valueOf(data.getLocationsCount()));
        vh.usersView.setText("Users: " + String.valueOf(data.getUsersCount()));
        // Uses the Date's default toString form, which is written in the device's default time
        // zone.
        vh.dateView.setText("Created: " + data.getCreatedDate().toString());
    }

    @Override
    public GeofenceSimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.geofence_simple_cell, parent, false);

        return new GeofenceSimpleViewHolder(view, this);
    }

    public static class GeofenceSimpleViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private TextView nameView, locationsView, usersView, dateView;

        /**
         * The four text views are looked up once here and reused on every bind.
         */
        public GeofenceSimpleViewHolder(View view, BaseRecyclerAdapter adapter) {
            super(view, adapter);

            nameView = view.findViewById(R.id.nameTextView);
            locationsView = view.findViewById(R.id.locationsCountTextView);
            usersView = view.findViewById(R.id.usersCountTextView);
            dateView = view.findViewById(R.id.dateCreatedTextView);
        }
    }
}
