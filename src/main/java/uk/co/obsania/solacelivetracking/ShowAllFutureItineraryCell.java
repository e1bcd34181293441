/*
 * Provides the Show all future switch cell of the itinerary section and keeps what its toggle
 * listener needs: the activity, the live section list and the future-days cell. Each inflate
 * records the cell's own position in that list and sets the switch from the activity's
 * showAllFutureItinerary flag.
 */
package uk.co.obsania.solacelivetracking;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.picker.CellFactory;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

class ShowAllFutureItineraryCell implements CellFactory {

    final ActivitySetting activity;
    final ArrayList<CellFactory> cells;
    final CellFactory futureDaysCell;
    /**
     * Position of this cell in cells, refreshed at each inflate; the listener inserts or removes
     * the future-days cell at index + 1.
     */
    int index;

    ShowAllFutureItineraryCell(ActivitySetting activity, ArrayList<CellFactory> cells, CellFactory futureDaysCell) {
        this.activity = activity;
        this.cells = cells;
        this.futureDaysCell = futureDaysCell;
    }

    @Override
    public void onClick(@NotNull View cellView) {
        SwitchCompat cellSwitch = cellView.findViewById(R.id.cellSwitch);
        if (cellSwitch != null) {
            // callOnClick runs only the switch's listener, without toggling its checked state; the
            // listener's reload re-inflates the cell with the new flag.
            cellSwitch.callOnClick();
        }
    }

    @Override
    public View inflate(LayoutInflater inflater, View recycledView, ViewGroup parent) {
        View cellView = inflater.inflate(R.layout.title_description_switch_cell, parent, false);
        TextView titleView = cellView.findViewById(R.id.titleTextView);
        TextView descriptionView = cellView.findViewById(R.id.descriptionTextView);
        SwitchCompat cellSwitch = cellView.findViewById(R.id.cellSwitch);
        index = cells.indexOf(this);
        cellSwitch.setOnClickListener(new ShowAllFutureToggleListener(this));
        titleView.setText("Show all future");
        descriptionView.setText("Would you like to show all\nfuture itinerary");
        cellSwitch.setChecked(activity.showAllFutureItinerary);
        return cellView;
    }
}
