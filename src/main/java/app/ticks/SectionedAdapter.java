/*
 * Combines a trip group's travellers and reservations into one list with two header rows, and
 * hands the section rows to a UserAdapter and a TravelAdapter. The positions run header,
 * travellers, header, reservations. getItemViewType maps a position to its section.
 * onCreateViewHolder builds the headers itself and asks the section's adapter for the other rows.
 * onBindViewHolder passes the unchanged list position on to that adapter. For example, 3 users and
 * 2 reservations give 7 rows: 0 header, 1 to 3 travellers, 4 header, 5 and 6 reservations.
 */
package app.ticks;

import app.geofence.AppUtils;
import app.booking.TripGroup;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.obsania.solacelivetracking.R;

public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private UserAdapter travellerAdapter;
    private TravelAdapter travelAdapter;
    private TripGroup data;
    private String travellerSuffix;

    /**
     * Each value equals the constant's ordinal, which is what lets values()[viewType] turn a view
     * type back into its constant.
     */
    private enum SectionType {
        HEADER_TRAVELLER(0),
        TRAVELLER(1),
        HEADER_TRAVEL(2),
        TRAVEL(3);

        private final int value;

        SectionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView headerText;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.headerText = (TextView)itemView;
        }
    }

    public SectionedAdapter(Context context, TripGroup data) {
        this.data = data;

        travellerAdapter = new UserAdapter(null, data.getUsers(),1);
        // The third arguments, 1 and users + 2, are the list positions of the first traveller row
        // and the first reservation row. This matters because onBindViewHolder passes unadjusted
        // positions to these adapters.
        travelAdapter = new TravelAdapter(null, data.getReservations(), this.data.getUsers().size() + 2);

        // The suffix is uppercased once here, so the traveller header reads "TRAVEL" followed by
        // the suffix in upper case.
        this.travellerSuffix = context.getString(R.string.traveller_suffix).toUpperCase();
    }

    @Override
    public int getItemCount() {
        // Two header rows plus one row per user and one per reservation.
        return 2 + data.getUsers().size() + data.getReservations().size();
    }

    @Override
    public int getItemViewType(int position) {
        SectionType type;

        if(position == 0) {
            type = SectionType.HEADER_TRAVELLER;
        } else if(position < data.getUsers().size() + 1) {
            type = SectionType.TRAVELLER;
        } else if(position == data.getUsers().size() + 1) {
            type = SectionType.HEADER_TRAVEL;
        } else {
            type = SectionType.TRAVEL;
        }

        return type.getValue();
    }

    /**
     * Headers are plain TextViews built in code rather than inflated. They get 15 dp top, 3 dp
     * bottom and 5 dp side padding, 12 sp text, and a grayE background.
     */
    private HeaderViewHolder createHeaderView(Context context) {
        TextView textView = new TextView(context);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams
                (RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp);

        int padding_top = (int)AppUtils.dpToPxScaled(context, 15f);
        int padding_bot = (int)AppUtils.dpToPxScaled(context, 3f);
        int padding_side = (int)AppUtils.dpToPxScaled(context, 5f);

        textView.setPadding(padding_side, padding_top,padding_side,padding_bot);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setBackgroundColor(
                ContextCompat.getColor(
                        context,
                        R.color.grayE
                )
        );

        return new HeaderViewHolder(textView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SectionType type = SectionType.values()[viewType];
        RecyclerView.ViewHolder holder;

        switch (type) {
            case HEADER_TRAVELLER:
            case HEADER_TRAVEL:
                holder = createHeaderView(parent.getContext());
                break;

            case TRAVELLER:
                holder = travellerAdapter.onCreateViewHolder(parent, 0);
                break;

            case TRAVEL:
                holder = travelAdapter.onCreateViewHolder(parent, 0);
                break;

            default:
                // All four constants are handled above, so this branch is never reached.
                holder = null;
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the view type the holder was created with, so each cast below matches the holder
        // that onCreateViewHolder made for that type.
        SectionType type = SectionType.values()[holder.getItemViewType()];

        switch (type) {
            case HEADER_TRAVELLER:
                ((HeaderViewHolder)holder).headerText.setText("TRAVEL" + travellerSuffix);
                break;

            case HEADER_TRAVEL:
                ((HeaderViewHolder)holder).headerText.setText("TRAVELS");
                break;

            case TRAVELLER:
                this.travellerAdapter.onBindViewHolder(
                        (UserAdapter.UserViewHolder)holder,
                        position
                );
                break;

            case TRAVEL:
                this.travelAdapter.onBindViewHolder(
                        (TravelAdapter.TravelViewHolder)holder,
                        position
                );
                break;
        }
    }
}
