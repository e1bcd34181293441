/*
 * Shows a list of countries, each with its name, a circle filled with its risk level's colour, and
 * a flag image loaded off the main thread. Risk colours are read once from the Realm database when
 * the adapter is created and kept in riskColors, keyed by risk id; a risk with no stored colour
 * falls back to gray. bindItem starts a background flag load whose result is posted back to the
 * main thread through handler, and applyFlag drops it if the row was rebound meanwhile. Tapping
 * the circle adds a temporary note naming the risk level, which a delayed task or recycling
 * removes again.
 */
package app.ticks;

import app.geofence.AppUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import androidx.annotation.NonNull;

import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import recycler.BaseRecyclerAdapter;
import recycler.SearchDataSource;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import uk.co.obsania.solacelivetracking.file.bitmap.CountryFlagManager;
import uk.co.obsania.solacelivetracking.file.bitmap.FileManagerException;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Country;

import app.model.Colour2;
import app.model.RiskLevelRecord;

public class CountryReportAdapter extends BaseRecyclerAdapter<Country> {

    /**
     * Holds the same list passed to the base class; the constructor replaces the initial empty
     * list with it.
     */
    private List<Country> countries = new ArrayList<>();
    /**
     * Main-thread handler, used both to deliver flags from the background load and to schedule
     * note removal.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled by a database query during instance initialisation, before the constructor body runs,
     * so it reflects the risk levels stored at that moment and is not refreshed afterwards.
     */
    private final HashMap<UUID, Integer> riskColors = loadRiskColors();
    /**
     * Stays null if creating CountryFlagManager throws; loadFlag then produces a null drawable,
     * which hides the flag container.
     */
    private CountryFlagManager flagCache;

    public static class CountryViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        private final LinearLayout rootLayout;
        private final ImageView flagImage;
        private final TextView nameText;
        private final ProgressBar progressBar;
        private final FrameLayout imageContainer;
        private final View circleView;
        private final FrameLayout circleContainer;
        /**
         * Created on demand by showNote and set back to null when the note is removed; non-null
         * means a note is currently attached to rootLayout.
         */
        private TextView noteView = null;

        public CountryViewHolder(LinearLayout itemView, BaseRecyclerAdapter adapter) {
            super(itemView, adapter);
            rootLayout = itemView;
            imageContainer = itemView.findViewById(R.id.imageViewContainer);
            flagImage = itemView.findViewById(R.id.imageView);
            progressBar = itemView.findViewById(R.id.progressBar);
            nameText = itemView.findViewById(R.id.textView);
            circleContainer = itemView.findViewById(R.id.circleViewContainer);
            circleView = itemView.findViewById(R.id.circleView);
        }
    }

    public CountryReportAdapter(SearchDataSource<Country> dataSource, List<Country> countries, Context context) {
        super(dataSource, countries);
        this.countries = countries;

        // A failure here is only logged, so the adapter still works, just without flags.
        try {
            flagCache = new CountryFlagManager(context);
        } catch (FileManagerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the cached colour for the country's risk id, which must be a valid UUID string
     * because UUID.fromString throws otherwise. A risk id with no RiskLevelRecord, or with no
     * matching Colour2, gives Color.GRAY.
     */
    private int riskColor(Country country) {
        UUID riskId = UUID.fromString(country.getRiskId());
        Integer riskColor = riskColors.get(riskId);

        if (riskColor != null) {
            return riskColor;
        }

        return Color.GRAY;
    }

    /**
     * Joins each RiskLevelRecord to its Colour2 by colourId and packs red, green and blue into an
     * opaque ARGB int, so 255, 0, 0 gives 0xFFFF0000. Risk levels without a colour are left out.
     * The Realm instance is closed by try-with-resources, and only plain ints are kept, so no
     * managed objects outlive it.
     */
    private HashMap<UUID, Integer> loadRiskColors() {
        HashMap<UUID, Integer> riskColors = new HashMap<>();

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            for (RiskLevelRecord riskLevel : realm.where(RiskLevelRecord.class).findAll()) {
                Colour2 colour = realm.where(Colour2.class).equalTo("colourId", riskLevel.getColourId()).findFirst();

                if (colour != null) {
                    int color = Color.rgb(colour.getRed(), colour.getGreen(), colour.getBlue());
                    riskColors.put(UUID.fromString(riskLevel.getRiskId()), color);
                }
            }
        }
        return riskColors;
    }

    /**
     * Only the risk id is taken from the country; a second tap while a note is still showing does
     * nothing, because showNote returns early.
     */
    private void onCellClicked(CountryViewHolder viewHolder, Country country, int riskColor, View view) {
        showNote(viewHolder, country.getRiskId(), riskColor);
    }

    /**
     * Applies the flag only if the holder is still alive and still bound to the same position.
     * Otherwise a recycled row would show another country's flag. A null drawable hides the whole
     * image container, and bindItem makes it visible again on the next bind.
     */
    private static void applyFlag(WeakReference<CountryViewHolder> viewHolderRef, int position, Drawable flagDrawable) {
        CountryViewHolder holder = viewHolderRef.get();

        if (holder != null && holder.getAdapterPosition() == position) {
            holder.progressBar.setVisibility(View.GONE);

            if (flagDrawable != null) {
                holder.flagImage.setImageDrawable(flagDrawable);
            } else {
                holder.imageContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on an AsyncTask worker thread, so the flag lookup stays off the main thread; only the
     * final view update is posted to the main looper.
     */
    private void loadFlag(Context context, Country country, WeakReference<CountryViewHolder> viewHolderRef, int position) {
        final Drawable flagDrawable = this.flagCache != null ? this.flagCache.getFlagAsDrawable(context, country.getIsoCode()) : null;
        handler.post(() -> {
            // Check if the view is still for the same position before applying the flag.
            applyFlag(viewHolderRef, position, flagDrawable);
        });
    }

    /**
     * Removes the note only while it is still a child of the row. If recycling already removed it
     * and cleared noteView, indexOfChild on null returns -1 and nothing happens.
     */
    private static void removeNote(CountryViewHolder viewHolder) {
        if (viewHolder.rootLayout.indexOfChild(viewHolder.noteView) >= 0) {
            viewHolder.rootLayout.removeView(viewHolder.noteView);
            viewHolder.noteView = null;
        }
    }

    /**
     * Reads the risk name fresh from Realm on each tap, while the text colour comes from the
     * cached value passed in. Nothing is added when no RiskLevelRecord matches the id.
     */
    private void showNote(CountryViewHolder viewHolder, String riskId, int riskColor) {
        if (viewHolder.noteView != null) {
            return;
        }

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            RiskLevelRecord riskLevel = realm.where(RiskLevelRecord.class).equalTo("riskId", riskId).findFirst();

            if (riskLevel != null) {
                viewHolder.noteView = new TextView(viewHolder.itemView.getContext());
                viewHolder.noteView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewHolder.noteView.setTextSize(15f);

                // Converts 10 dp to pixels for a gap to the right of the note text.
                int rightPadding = (int)AppUtils.dpToPxScaled(viewHolder.itemView.getContext(), 10);

                viewHolder.noteView.setPadding(0,0, rightPadding,0);
                viewHolder.noteView.setTextColor(riskColor);
                viewHolder.noteView.setText(riskLevel.getRiskName());

                // Added as the last child of rootLayout, after the views inflated from the layout.
                viewHolder.rootLayout.addView(viewHolder.noteView);

                // The note hides itself again after three seconds.
                handler.postDelayed(() -> {
                    removeNote(viewHolder);
                }, 3000);
            }
        }
    }

    @Override
    protected void bindItem(BaseViewHolder holder, final int position, final Country country) {
        Context context = holder.itemView.getContext();

        CountryViewHolder viewHolder = (CountryViewHolder) holder;
        int riskColor = riskColor(country);

        viewHolder.nameText.setText(country.getCountryName());

        // mutate() gives this row its own drawable state, so setting the colour does not change
        // the circles in other rows that share the same background resource.
        GradientDrawable circle = (GradientDrawable) viewHolder.circleView.getBackground().mutate();

        circle.setColor(riskColor);
        circle.setStroke((int) AppUtils.dpToPxScaled(context, 1f), Color.GRAY);

        // The listener captures this bind's country and colour and is replaced on every bind, so a
        // recycled row never reports an earlier country.
        viewHolder.circleContainer.setOnClickListener(v -> {
            onCellClicked(viewHolder, country, riskColor, v);
        });
        // Undoes what applyFlag may have done for a previous country: the container is shown
        // again, the old image is cleared, and the spinner shows until the new flag arrives.
        viewHolder.imageContainer.setVisibility(View.VISIBLE);
        viewHolder.flagImage.setImageBitmap(null);
        viewHolder.progressBar.setVisibility(View.VISIBLE);

        // The weak reference lets the background task finish without keeping the holder alive.
        WeakReference<CountryViewHolder> viewHolderRef = new WeakReference<>(viewHolder);

        // position is captured now and compared by applyFlag with the holder's adapter position
        // when the flag arrives.
        AsyncTask.execute(() -> loadFlag(context, country, viewHolderRef, position));
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.country_report_list_cell, parent, false);
        return new CountryViewHolder(view, this);
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);

        CountryViewHolder vh = (CountryViewHolder) holder;

        // A recycled holder must not carry a note into its next row; the pending delayed
        // removeNote then finds no note to remove.
        if (vh.noteView != null) {
            vh.rootLayout.removeView(vh.noteView);
            vh.noteView = null;
        }
    }
}
