/*
 * Shows geofences as rows with a name, a location count, a user count and an active switch, and
 * fades rows that are inactive. The adapter reads the list it is given and keeps no copy of its
 * own, so the caller changes that list and then notifies the adapter. Each row's holder sends
 * three kinds of input to the three listeners passed to the constructor: taps on the row body,
 * taps on the option button, and switch changes. Each callback gets the row's adapter position as
 * read when the event happens.
 */
package app.ticks;

import app.geofence.GeofenceViewModel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.ActivityGeofenceHome;
import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.GeoFence;

public class GeofenceListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    ArrayList<GeoFence> fences;
    /**
     * Both click listeners share one interface. The holder tells them apart only by which view was
     * tapped: the container or the option button.
     */
    private OnFenceClickListener fenceClickListener, optionClickListener;
    private OnActiveChangedListener activeChangeListener;

    GeofenceViewModel viewModel;

    public interface OnFenceClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnActiveChangedListener {
        void onActiveChanged(CompoundButton v, boolean isChecked, int position);
    }

    public GeofenceListAdapter(Activity activity, ArrayList<GeoFence> fences, OnFenceClickListener fenceClickListener, OnFenceClickListener optionClickListener, OnActiveChangedListener activeChangeListener) {
        this.activity = activity;
        this.fences = fences;
        this.fenceClickListener = fenceClickListener;
        this.optionClickListener = optionClickListener;
        this.activeChangeListener = activeChangeListener;
    }

    /**
     * The holder registers itself as both click and checked-change listener in its constructor.
     * Every event on the row therefore passes through the two methods below, which pick the
     * callback by comparing the source view.
     */
    class GeofenceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        TextView nameView, locationsView, usersView;
        SwitchMaterial activeSwitch;
        FrameLayout clickableContainer;
        Button optionButton;

        public GeofenceViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.nameText);
            this.locationsView = itemView.findViewById(R.id.locationsCountText);
            this.usersView = itemView.findViewById(R.id.usersCountText);

            this.activeSwitch = itemView.findViewById(R.id.activeSwitch);
            this.activeSwitch.setOnCheckedChangeListener(this);

            this.clickableContainer = itemView.findViewById(R.id.clickableContainer);
            this.clickableContainer.setOnClickListener(this);

            this.optionButton = itemView.findViewById(R.id.optionButton);
            this.optionButton.setOnClickListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (compoundButton == this.activeSwitch) {
                // The position is read when the event happens, not captured at bind time, so a
                // recycled holder reports the row it shows now. It can be NO_POSITION while the
                // item is being removed.
                activeChangeListener.onActiveChanged(compoundButton, isChecked, getAbsoluteAdapterPosition());
            }
        }

        @Override
        public void onClick(View view) {
            if(view == clickableContainer) {
                // fenceClickListener must be non-null by the time a row body is tapped, and
                // optionClickListener by the time an option button is tapped.
                fenceClickListener.onItemClick(view, getAbsoluteAdapterPosition());
            } else if(view == optionButton) {
                optionClickListener.onItemClick(view, getAbsoluteAdapterPosition());
            }
        }

    }

    @Override
    public int getItemCount() {
        return fences.size();
    }

    /**
     * Inactive rows are drawn at 70% opacity and active rows fully opaque.
     */
    private void setItemAlpha(boolean isActive, FrameLayout view) {
        view.setAlpha(isActive ? 1.0f : 0.7f);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GeoFence fence = fences.get(position);
        GeofenceViewHolder vh =
                (GeofenceViewHolder)holder;
        // A fence that applies to all users shows the text "All users". Otherwise the count is
        // shown as a number, so a count of 3 becomes "3".
        String users = fence.isAllUsers() ? "All users" : String.valueOf(fence.getUsersCount());

        vh.nameView.setText(fence.getName());
        vh.locationsView.setText(String.valueOf(fence.getLocationsCount()));
        vh.usersView.setText(users);
        vh.activeSwitch.setChecked(fence.isActive());
        // The alpha follows the switch state that was just set, so it matches fence.isActive().
        setItemAlpha(vh.activeSwitch.isChecked(), vh.clickableContainer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(activity).
                inflate(R.layout.geofence_list_item, parent, false);

        // The adapter's activity must be an ActivityGeofenceHome, because any other Activity makes
        // this cast throw.
        viewModel = new ViewModelProvider((ActivityGeofenceHome)this.activity).get(
                GeofenceViewModel.class
        );

        return new GeofenceViewHolder(view);
    }
}
