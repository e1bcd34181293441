/*
 * Shows countries in a list, each cell with the country name, a flag loaded off the main thread,
 * and a circle coloured by the country's risk that briefly shows the risk name when tapped. Risk
 * colours are read from Realm once, when the adapter is built, into a map from risk id to colour,
 * and a country whose risk has no entry is drawn grey. Flag loading runs on AsyncTask's executor
 * and posts the bitmap back through a main-thread Handler, which also removes the risk label after
 * three seconds. Item clicks and the data list are passed to the DataAdapter base class, and
 * updateData refills the held list in place.
 */
package uk.co.obsania.solacelivetracking.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalverex.android.recyclerView.DataAdapter;
import com.jalverex.android.recyclerView.ViewHolderItemClickListener;

import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.file.bitmap.CountryFlagManager;
import uk.co.obsania.solacelivetracking.file.bitmap.FileManagerException;
import uk.co.obsania.solacelivetracking.model.Country;
import uk.co.obsania.solacelivetracking.realm.RealmColour;
import uk.co.obsania.solacelivetracking.realm.RealmRisk;
import uk.co.obsania.solacelivetracking.util.Utilities;

public class CountryAdapter extends DataAdapter<Country> {

    /**
     * animatedTextView is the temporary risk label; it is non-null only while a label is in the
     * row, and while set it blocks a second one.
     */
    public static class ViewHolder extends DataAdapter.ViewHolder {

        private final LinearLayout layout;

        private final FrameLayout imageViewContainer;

        private final ImageView imageView;

        private final ProgressBar progressBar;

        private final TextView textView;

        private final FrameLayout circleViewContainer;

        private final View circleView;

        private TextView animatedTextView = null;

        public ViewHolder(LinearLayout v, DataAdapter adapter) {
            super(v, adapter);
            layout = v;
            imageViewContainer = (FrameLayout) v.findViewById(R.id.imageViewContainer);
            imageView = (ImageView) v.findViewById(R.id.imageView);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            textView = (TextView) v.findViewById(R.id.textView);
            circleViewContainer = (FrameLayout) v.findViewById(R.id.circleViewContainer);
            circleView = v.findViewById(R.id.circleView);
        }

    }

    /**
     * Stays null if its construction threw; flags are then never loaded and each flag container is
     * hidden.
     */
    private CountryFlagManager countryFlagManager;

    /**
     * Points at the list passed to the constructor, so updateData clears and refills the caller's
     * list.
     */
    private List<Country> countries = new ArrayList<>();

    /**
     * Bound to the main looper so flag and label updates from background work reach views on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Built during construction, so it holds the risks and colours stored at that moment.
     */
    private final HashMap<UUID, Integer> riskColourMap = getRiskColorMap();

    public CountryAdapter(ViewHolderItemClickListener<Country> itemClickListener, List<Country> dataItems, Context context) {
        super(itemClickListener, dataItems);
        this.countries = dataItems;

        try {
            countryFlagManager = new CountryFlagManager(context);
        } catch (FileManagerException e) {
            e.printStackTrace();
        }
    }

    private HashMap<UUID, Integer> getRiskColorMap() {
        HashMap<UUID, Integer> colorMap = new HashMap<>();

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            List<RealmRisk> risks = realm.where(RealmRisk.class).findAll();

            for (RealmRisk risk : risks) {
                // A risk whose colour row is missing is left out of the map, so getColour draws it
                // grey.
                RealmColour colour = realm.where(RealmColour.class).equalTo("colourId", risk.getColourId()).findFirst();

                if (colour != null) {
                    // Risk ids must be UUID strings or UUID.fromString throws; colour parts are 0
                    // to 255 values passed to Color.rgb.
                    colorMap.put(UUID.fromString(risk.getRiskId()), Color.rgb(colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));
                }
            }
        }
        return colorMap;
    }

    @Override
    public void onViewRecycled(DataAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);

        ViewHolder viewHolder = (ViewHolder) holder;

        if (viewHolder.animatedTextView != null) {
            viewHolder.layout.removeView(viewHolder.animatedTextView);
            viewHolder.animatedTextView = null;
        }
    }

    @Override
    public DataAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        // Create a new view.
        LinearLayout v = (LinearLayout) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.country_report_list_cell, viewGroup, false);

        return new ViewHolder(v, this);
    }

    private int getColour(Country country) {
        // Parsed the same way as the map keys so equal id strings match.
        final UUID uuid  = UUID.fromString(country.getRiskId());
        final Integer color = riskColourMap.get(uuid);
        if (color != null) {
            return color;
        } else {
            return Color.GRAY;
        }
    }

    @Override
    protected void onBindViewHolder(DataAdapter.ViewHolder holder, final int position, final Country model) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final Context context = holder.itemView.getContext();

        final int colorInt = getColour(model);

        viewHolder.textView.setText(model.getCountryName());

        // mutate gives this view its own drawable state, so recolouring one circle does not
        // recolour others that share the background.
        final GradientDrawable drawable = (GradientDrawable) viewHolder.circleView.getBackground().mutate();
        drawable.setColor(colorInt);
        // A 1dp grey outline, converted to pixels for this screen's density.
        drawable.setStroke((int) Utilities.dpToPx(context, 1.0f), Color.GRAY);

        viewHolder.circleViewContainer.setOnClickListener((v) -> showRiskLabel(viewHolder, model.getRiskId(), colorInt));

        // show the flag container with a loading spinner until the flag is loaded
        viewHolder.imageViewContainer.setVisibility(View.VISIBLE);
        // Clears the previous row's flag so a reused holder does not show the wrong country while
        // loading.
        viewHolder.imageView.setImageBitmap(null);
        viewHolder.progressBar.setVisibility(View.VISIBLE);

        final WeakReference<ViewHolder> weakReference = new WeakReference<>(viewHolder);

        // Loads the flag on a background thread, since getCountryFlagSync blocks until it returns.
        AsyncTask.execute(() -> {

            final Bitmap bitmap = countryFlagManager != null ? countryFlagManager.getCountryFlagSync(model.getIsoCode()) : null;
            
            // post the image to the UI thread
            handler.post(() -> {
                // The holder is weakly held so a pending load does not keep a discarded row alive;
                // if it has been collected the result is dropped.
                final ViewHolder localViewHolder = weakReference.get();
                // the position check ensures the holder still shows this country
                if (localViewHolder != null && localViewHolder.getAdapterPosition() == position) {
                    localViewHolder.progressBar.setVisibility(View.GONE);
                    if (bitmap != null) {
                        localViewHolder.imageView.setImageBitmap(bitmap);
                    } else {
                        // A missing flag hides the whole container rather than leaving an empty
                        // slot.
                        localViewHolder.imageViewContainer.setVisibility(View.GONE);
                    }
                }
            });
        });
    }

    /**
     * Adds the risk name in the risk colour at the end of the row and removes it after 3000 ms; a
     * tap while a label shows does nothing, and an unknown risk id adds nothing.
     */
    private void showRiskLabel(final ViewHolder viewHolder, String riskId, int colorInt) {
        if (viewHolder.animatedTextView != null) {
            return;
        }

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            final RealmRisk risk = realm.where(RealmRisk.class).equalTo("riskId",riskId).findFirst();

            if (risk != null) {

                viewHolder.animatedTextView = new TextView(viewHolder.itemView.getContext());
                viewHolder.animatedTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder.animatedTextView.setTextSize(15f);
                // 10dp of right padding, converted to pixels.
                final int px = (int) Utilities.dpToPx(viewHolder.itemView.getContext(), 10);
                viewHolder.animatedTextView.setPadding(0, 0, px, 0);
                viewHolder.animatedTextView.setTextColor(colorInt);

                viewHolder.animatedTextView.setText(risk.getRiskName());

                viewHolder.layout.addView(viewHolder.animatedTextView);

                handler.postDelayed(() -> {
                    // Checks the label is still in the row, since recycling may already have
                    // removed it.
                    if (viewHolder.layout.indexOfChild(viewHolder.animatedTextView) >= 0) {
                        viewHolder.layout.removeView(viewHolder.animatedTextView);
                        viewHolder.animatedTextView = null;
                    }
                }, 3000);

            }

        }
    }

    /**
     * Copies the given items into the held list and redraws all rows; passing the held list itself
     * would clear it first and leave it empty.
     */
    public void updateData(ArrayList<Country> countries) {
        this.countries.clear();
        this.countries.addAll(countries);

        this.notifyDataSetChanged();
    }
}
