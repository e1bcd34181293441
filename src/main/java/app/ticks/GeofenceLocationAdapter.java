/*
 * Lists geofence locations with a name, place name, formatted radius and an active switch, fading
 * the rows of inactive locations. Each row reports three separate actions through the callbacks
 * given to the constructor: a tap on the row body, a tap on the option button, and a change of the
 * switch, each with the row's adapter position. The locations list is read directly on every count
 * and bind.
 */
package app.ticks;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.Locale;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.GeofenceLocation;

public class GeofenceLocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LocationClickListener onLocationClick;
    private LocationClickListener onOptionClick;
    private ActiveChangeListener onActiveChanged;
    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly.
     */
    ArrayList<GeofenceLocation> locations;
    Activity activity;

    public GeofenceLocationAdapter(Activity activity, ArrayList<GeofenceLocation> locations, LocationClickListener locationClick, LocationClickListener optionClick, ActiveChangeListener activeChanged) {
        this.activity = activity;
        this.locations = locations;
        this.onLocationClick = locationClick;
        this.onOptionClick = optionClick;
        this.onActiveChanged = activeChanged;
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        GeofenceLocation location = locations.get(position);

        LocationViewHolder viewHolder = (LocationViewHolder) holder;

        // setChecked notifies the holder's OnCheckedChangeListener when the state actually
        // changes, so binding a recycled row can call onActiveChanged for this position.
        viewHolder.activeSwitch.setChecked(location.getIsActive());
        // Opacity follows the switch only here at bind time; the switch's change callback does not
        // update it.
        setDimmed(viewHolder.activeSwitch.isChecked(), viewHolder.clickableContainer);
        viewHolder.nameText.setText(location.getName());
        viewHolder.placeNameText.setText(location.getPlaceName());
        viewHolder.radiusText.setText(formatRadius(location.getRadius()));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.geofence_location_list_item, parent, false);
        GeofenceLocationAdapter.LocationViewHolder holder = new GeofenceLocationAdapter.LocationViewHolder(view);
        return holder;
    }

    /**
     * Rounds down to a multiple of 100 by integer division, then shows metres below 1000 and
     * kilometres with one decimal from 1000 on. For example, 750 gives rawVal 7 and 700m, 999
     * gives 900m, 1000 gives 1.0km, and 2550 gives rawVal 25 and 2.5km.
     */
    private String formatRadius(Integer radius) {

        Integer rawVal = radius / 100;
        String radStr;

        if (rawVal < 10) {
            Integer metres = rawVal * 100;

            radStr = String.format(Locale.getDefault(), "%d%s", metres, "m");
        } else {
            Float kilometres = (float)rawVal / 10;

            // The default locale sets the decimal mark, so 2.5km can appear as 2,5km.
            radStr = String.format(Locale.getDefault(), "%.1f%s", kilometres, "km");
        }

        return radStr;
    }

    /**
     * true gives alpha 1 and false gives 0.7; onBindViewHolder passes the switch state, so
     * inactive rows are drawn partly transparent.
     */
    private void setDimmed(boolean dimmed, FrameLayout clickableContainer) {
        float alpha = dimmed ? 1f : 0.7f;
        clickableContainer.setAlpha(alpha);
    }

    class LocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        FrameLayout clickableContainer;
        Button optionButton;
        TextView nameText, placeNameText, radiusText;
        SwitchMaterial activeSwitch;

        public LocationViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.nameText);
            placeNameText = itemView.findViewById(R.id.placeNameText);
            radiusText = itemView.findViewById(R.id.radiusText);
            clickableContainer = itemView.findViewById(R.id.clickableContainer);
            clickableContainer.setOnClickListener(this);
            optionButton = itemView.findViewById(R.id.optionButton);
            optionButton.setOnClickListener(this);
            activeSwitch = itemView.findViewById(R.id.activeSwitch);
            // Registered once per holder, so the listener stays attached across rebinds and also
            // hears setChecked calls made while binding.
            activeSwitch.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The position comes from getAbsoluteAdapterPosition, which is
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            if (buttonView == activeSwitch) { onActiveChanged.onActiveChanged(buttonView, isChecked, getAbsoluteAdapterPosition()); }
        }

        @Override
        public void onClick(View v) {
            // The body and the option button go to separate callbacks, though both use the
            // LocationClickListener type.
            if (v == clickableContainer) { onLocationClick.onItemClick(v, getAbsoluteAdapterPosition()); }
            else if (v == optionButton) { onOptionClick.onItemClick(v, getAbsoluteAdapterPosition()); }
        }
    }

    public interface LocationClickListener {
        void onItemClick(View v, int position);
    }

    public interface ActiveChangeListener {
        void onActiveChanged(CompoundButton buttonView, boolean isChecked, int position);
    }
}
