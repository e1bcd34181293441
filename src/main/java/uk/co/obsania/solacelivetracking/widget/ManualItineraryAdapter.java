/*
 * Merges a traveller section and a travel section of a ManualItinerary into one list, with a
 * header row before each section. getItemViewType maps each position to a CellType.
 * onCreateViewHolder and onBindViewHolder then either build a plain TextView header or hand the
 * work to a UserAdapter for travellers or a TravelAdapter for travels, passing the unadjusted list
 * position. The row count and section boundaries are read from the itinerary on every call, so
 * they follow its lists as they currently stand.
 */
package uk.co.obsania.solacelivetracking.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.manualItinerary.model.ManualItinerary;
import uk.co.obsania.solacelivetracking.util.Utilities;

public class ManualItineraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private TravelAdapter mTravelAdapter;
    private UserAdapter mUserAdapter;
    private ManualItinerary mManualItinerary;
    private String travellerString;

    public ManualItineraryAdapter(Context context, ManualItinerary manualItinerary) {
        mManualItinerary = manualItinerary;
        // The third argument is the list position of each section's first row: 1 for travellers,
        // and the traveller count + 2 for travels, matching getItemViewType.
        mUserAdapter = new UserAdapter(null, manualItinerary.getTravellers(), CellType.TRAVELLER.getVal());
        mTravelAdapter = new TravelAdapter(null, manualItinerary.getTravels(), mManualItinerary.getTravellers().size() + 2);
        // The traveller header text comes from the traveller_suffix string resource, upper-cased
        // once here.
        travellerString = context.getString(R.string.traveller_suffix).toUpperCase();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 travellers and 3 travels: position 0 is the traveller header, 1 and 2 are
        // travellers, 3 is the travel header and 4 to 6 are travels, for a count of 7.
        if (position == 0)
            return CellType.HEADER_TRAVELLER.getVal();
        else if (position < mManualItinerary.getTravellers().size() + 1)
            return CellType.TRAVELLER.getVal();
        else if (position == mManualItinerary.getTravellers().size() + 1)
            return CellType.HEADER_TRAVEL.getVal();
        else
            return CellType.TRAVEL.getVal();
    }

    /**
     * Each val equals the constant's ordinal. onCreateViewHolder and onBindViewHolder index
     * values() with the view type, so reordering the constants or changing a val breaks that
     * lookup.
     */
    private enum CellType {
        HEADER_TRAVELLER(0),
        TRAVELLER(1),
        HEADER_TRAVEL(2),
        TRAVEL(3),
        ;

        private final int val;
        CellType(int val) { this.val = val; }

        public int getVal() { return val; }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CellType type = CellType.values()[viewType];
        RecyclerView.ViewHolder viewHolder = null;
        switch (type) {

            case HEADER_TRAVELLER:
            case HEADER_TRAVEL: {
                viewHolder = newHeaderViewHolder(parent.getContext());
                break;
            }
            case TRAVELLER: {
                // Row creation is handed to each section's adapter, so its layout and holder type
                // come from there; the casts in onBindViewHolder rely on this.
                viewHolder = mUserAdapter.onCreateViewHolder(parent, 0);
                break;
            }
            case TRAVEL: {
                viewHolder = mTravelAdapter.onCreateViewHolder(parent, 0);
                break;
            }
        }
        return viewHolder;
    }

    /**
     * Headers are built in code as full-width TextViews with 15 dp top, 3 dp bottom and 5 dp side
     * padding, 12 sp text and a grayE background.
     */
    private HeaderViewHolder newHeaderViewHolder(Context context) {
        TextView textView = new TextView(context);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        int paddingTop = (int) Utilities.dpToPx(context, 15);
        int paddingBottom = (int) Utilities.dpToPx(context, 3);
        int paddingHorizontal = (int) Utilities.dpToPx(context, 5);
        textView.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.grayE));

        return new HeaderViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen from the holder's own view type, so each cast matches the holder
        // type that onCreateViewHolder made for that type.
        CellType type = CellType.values()[holder.getItemViewType()];
        switch (type) {
            case HEADER_TRAVELLER: {
                ((HeaderViewHolder) holder).textView.setText("TRAVEL" + travellerString);
                break;
            }
            case HEADER_TRAVEL: {
                ((HeaderViewHolder) holder).textView.setText("TRAVELS");
                break;
            }
            case TRAVELLER: {
                mUserAdapter.onBindViewHolder((UserAdapter.ViewHolder) holder, position);
                break;
            }
            case TRAVEL: {
                mTravelAdapter.onBindViewHolder((TravelAdapter.ViewHolder) holder, position);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Travellers plus travels plus the two header rows.
        return mManualItinerary.getTravellers().size() + 2 + mManualItinerary.getTravels().size();
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public HeaderViewHolder(View view) {
            super(view);
            textView = (TextView) view;
        }
    }
}
