/*
 * Shows airlines as one text row each and hands a tapped airline to the listener given at
 * construction. onCreateViewHolder inflates a cell whose R.id.textView holds the name,
 * onBindViewHolder fills it and attaches a click handler, and onItemClick looks the airline up by
 * index and forwards it. The adapter reads from, and setAirlines rewrites, the list passed to the
 * constructor.
 */
package app.ticks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Airline;

public class AirlineAdapter extends RecyclerView.Adapter<AirlineAdapter.AirlineViewHolder> {

    public interface OnAirlineClickListener {
        public void onAirlineSelected(Airline airline);
    }

    public static class AirlineViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        public AirlineViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.textView);
        }
    }

    private ArrayList<Airline> airlines;
    private OnAirlineClickListener listener;

    public AirlineAdapter(ArrayList<Airline> airlines, OnAirlineClickListener listener) {
        this.airlines = airlines;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(AirlineViewHolder holder, int position) {

        holder.nameView.setText(this.airlines.get(position).getAirlineName());
        // Each bind replaces the view's previous click handler, so a recycled cell reports only
        // the airline index it was last bound to.
        holder.nameView.setOnClickListener(v -> onItemClick(position, v));

    }

    private void onItemClick(int position, View v) {

        var airline = this.airlines.get(position);

        this.listener.onAirlineSelected(airline);

    }

    @Override
    public AirlineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        var inflater = LayoutInflater.from(parent.getContext());
        var view = inflater.inflate(R.layout.city_report_list_cell, parent, false);

        return new AirlineViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.airlines.size();
    }

    /**
     * Replaces the contents of the list held since construction rather than the reference, so the
     * caller's list changes too; notifyDataSetChanged then has every visible row rebound.
     */
    public void setAirlines(ArrayList<Airline> newAirlines) {
        this.airlines.clear();
        this.airlines.addAll(newAirlines);
        this.notifyDataSetChanged();
    }
}
