/*
 * Lists selectable overlay options in a RecyclerView, each row showing a tinted icon, a name and a
 * tick on the one that matches the current selection. The adapter holds the chosen item itself. A
 * row click replaces it, writes its type id to preferences as the map overlay type, and redraws
 * every row so the tick moves. The list and the first selection come from the caller. The
 * selection must be non-null, because each bind and click compares against it.
 */
package app.ticks;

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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.geofence.AppUtils;
import app.prefs.AppPreferences;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.CountryDetail;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

    private ArrayList<CountryDetail> countries;
    /**
     * Current choice, compared by type id and not by reference, so another object with an equal id
     * still counts as selected.
     */
    private CountryDetail selected;
    private AppPreferences preferences;
    private Context context;

    /**
     * Create adapter for recycler view
     *
     * @param countries list of selectable options
     * @param selected currently selected item
     */
    public CountryAdapter(Context context, ArrayList<CountryDetail> countries, CountryDetail selected) {
        this.context = context;
        this.preferences = new AppPreferences(context);
        this.countries = countries;
        this.selected = selected;
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
        // determine if the option is selected
        CountryDetail country = countries.get(position);
        // The string form of the type id picks the icon resource through AppUtils. The same string
        // is the value stored in preferences on click.
        int iconResId = AppUtils.getOverlayRes(country.getCountryDetailTypeId().toString());
        Drawable icon = AppCompatResources.getDrawable(this.context, iconResId);
        // SRC_ATOP paints the primary colour over the icon's opaque pixels and leaves its
        // transparent areas clear.
        icon.setColorFilter(ContextCompat.getColor(this.context, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        holder.icon.setImageDrawable(icon);
        // GONE rather than INVISIBLE, so unselected rows keep no space for the tick.
        holder.tick.setVisibility(country.getCountryDetailTypeId().equals(selected.getCountryDetailTypeId()) ? View.VISIBLE : View.GONE);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // update selected option when clicked
                if (!country.getCountryDetailTypeId().equals(selected.getCountryDetailTypeId())) {
                    // data structure holding data changes & preference setting updated
                    selected = country;
                    preferences.setMapOverlayType(selected.getCountryDetailTypeId().toString());
                    // A full refresh is used because both the old and the new selected rows must
                    // redraw their ticks, and the old row's position is not kept.
                    notifyDataSetChanged();
                }
            }
        });
        holder.title.setText(country.getCountryDetailTypeName());
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        // create viewholder for options
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.map_overlay_settings_cell, viewGroup, false);
        return new CountryViewHolder(view);
    }

    class CountryViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        ImageView icon;
        TextView title;
        ImageView tick;

        CountryViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.container);
            icon = v.findViewById(R.id.imageView);
            title = v.findViewById(R.id.dataTitle);
            tick = v.findViewById(R.id.tickImage);
        }
    }
}
