/*
 * Shows the overlay types, held as CountryDetail items, in a RecyclerView list. Each row has a
 * tinted icon, the type name and a tick on the type currently chosen. The chosen item is kept in
 * checkedCountryDetail, which starts as the constructor argument. Tapping a different row replaces
 * it, saves its type id through AppSettings and rebinds every row so the tick moves. Rows are
 * matched by comparing type ids with equals, not by object identity, and getCheckedCountryDetail
 * lets the host read the current choice back.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.CountryDetail;
import uk.co.obsania.solacelivetracking.util.Utilities;
import uk.co.obsania.solacelivetracking.util.settings.AppSettings;

public class MapOverlayTypeAdapter extends RecyclerView.Adapter<MapOverlayTypeAdapter.MapOverlayTypeViewHolder> {

    private Context mContext;
    private AppSettings appSettings;
    private ArrayList<CountryDetail> mCountryDetails;
    /**
     * Must be non-null: both onBindViewHolder and the click handler call getCountryDetailTypeId on
     * it for every row.
     */
    private CountryDetail checkedCountryDetail;

    public MapOverlayTypeAdapter(Context context, ArrayList<CountryDetail> data, CountryDetail checkedCountryDetail){
        this.mContext = context;
        this.appSettings = new AppSettings(context);
        this.mCountryDetails = data;
        this.checkedCountryDetail = checkedCountryDetail;
    }
    @NonNull
    @Override
    public MapOverlayTypeAdapter.MapOverlayTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.map_overlay_settings_cell, parent, false);
        MapOverlayTypeViewHolder mapOverlayTypeViewHolder = new MapOverlayTypeViewHolder(view);
        return mapOverlayTypeViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MapOverlayTypeAdapter.MapOverlayTypeViewHolder holder, int position) {

        // The position indexes mCountryDetails directly; this list has no leading rows and no
        // offset.
        CountryDetail countryDetail = mCountryDetails.get(position);

        // Set image icon for overlay type
        int drawableId = Utilities.drawableIdForOverlayTypeDrawable(countryDetail.getCountryDetailTypeId().toString());
        Drawable drawable = AppCompatResources.getDrawable(mContext, drawableId);
        // SRC_ATOP paints colorPrimary only where the icon has pixels, so its shape and
        // transparency stay while the colour changes.
        drawable.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        holder.imageView.setImageDrawable(drawable);

        // Set tick to show which overlay type is currently being shown in the map view
        if(countryDetail.getCountryDetailTypeId().equals(checkedCountryDetail.getCountryDetailTypeId())){
            holder.tickImage.setVisibility(View.VISIBLE);
        }else{
            holder.tickImage.setVisibility(View.GONE);
        }

        // Set click listener
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only act if this overlay type is not already selected..
                if(!countryDetail.getCountryDetailTypeId().equals(checkedCountryDetail.getCountryDetailTypeId()))
                {
                    // The field is assigned before saving and rebinding so that both the stored id
                    // and the following redraw see the new choice.
                    checkedCountryDetail = countryDetail;

                    // Save new value to app settings
                    appSettings.putMapOverlayTypeId(checkedCountryDetail.getCountryDetailTypeId().toString());

                    // ..update adapter
                    MapOverlayTypeAdapter.this.notifyDataSetChanged();
                }
            }
        });

        holder.dataTitle.setText(countryDetail.getCountryDetailTypeName());

    }

    @Override
    public int getItemCount() {
        return mCountryDetails.size();
    }

    /**
     * Non-static inner class, so each holder belongs to an adapter instance; it only caches the
     * row's child views.
     */
    class MapOverlayTypeViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        ImageView imageView;
        TextView dataTitle;
        ImageView tickImage;

        MapOverlayTypeViewHolder(View view){
            super(view);
            this.container = (ConstraintLayout) view.findViewById(R.id.container);
            this.imageView = (ImageView) view.findViewById(R.id.imageView);
            this.dataTitle = (TextView) view.findViewById(R.id.dataTitle);
            this.tickImage = (ImageView) view.findViewById(R.id.tickImage);
        }
    }

    /**
     * Returns the latest selection, which differs from the constructor argument after any tap on
     * another row.
     */
    public CountryDetail getCheckedCountryDetail() {
        return checkedCountryDetail;
    }
}
