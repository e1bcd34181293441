/*
 * Shows each Airport as a three-line list cell: the name on top, the IATA code in the middle and
 * the country code at the bottom. onCreateViewHolder inflates the triple-stack layout and wraps it
 * in an AirportViewHolder, which looks up the three text views once. bindItem then fills those
 * views for the item that BaseRecyclerAdapter passes in, hiding the lower two lines when their
 * value is missing.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import recycler.BaseRecyclerAdapter;
import recycler.SearchDataSource;

import java.util.List;

import uk.co.obsania.solacelivetracking.model.Airport;

public class AirportAdapter extends BaseRecyclerAdapter<Airport> {

    public AirportAdapter(SearchDataSource<Airport> dataSource, List<Airport> items) {
        super(dataSource, items);
    }

    @Override
    protected void bindItem(BaseViewHolder viewHolder, int position, Airport item) {
        // The cast holds because onCreateViewHolder only ever creates AirportViewHolder instances.
        AirportViewHolder holder = (AirportViewHolder) viewHolder;
        holder.topText.setText(item.getName());

        // Both values pass through AppUtils.emptyToNull, so the null checks below alone decide
        // whether each line is shown.
        String code = AppUtils.emptyToNull(item.getIataCode());
        String country = AppUtils.emptyToNull(item.getCountryCode());

        if(code != null){
            holder.middleText.setText(code);
            holder.middleText.setVisibility(View.VISIBLE);
        }else {
            // Holders are recycled, so visibility is set in both branches; otherwise a line hidden
            // for one airport would stay hidden for the next. GONE also removes the line from the
            // layout, so no blank gap remains.
            holder.middleText.setVisibility(View.GONE);
        }

        if(country != null){
            holder.bottomText.setText(country);
            holder.bottomText.setVisibility(View.VISIBLE);
        }else {
            holder.bottomText.setVisibility(View.GONE);
        }
    }

    public static class AirportViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        private TextView topText;
        private TextView middleText;
        private TextView bottomText;

        public AirportViewHolder(View itemView, BaseRecyclerAdapter adapter) {
            super(itemView, adapter);

            topText = (TextView) itemView.findViewById(R.id.topTextView);
            middleText = (TextView) itemView.findViewById(R.id.middleTextView);
            bottomText = (TextView) itemView.findViewById(R.id.bottomTextView);
        }
    }

    @Override
    public AirportViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the cell to its parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.triple_stack_cell, viewGroup, false);
        return new AirportViewHolder(view, this);
    }
}
