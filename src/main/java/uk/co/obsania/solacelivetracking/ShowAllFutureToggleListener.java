/*
 * Handles a tap on the Show all future switch. It flips the activity's flag, removes or inserts
 * the future-days cell right after the switch cell, reloads the list and then PUTs the new flag.
 */
package uk.co.obsania.solacelivetracking;

import android.view.View;

import app.model.LoginSessionSettings;

class ShowAllFutureToggleListener implements View.OnClickListener {

    final ShowAllFutureItineraryCell cell;

    ShowAllFutureToggleListener(ShowAllFutureItineraryCell cell) {
        this.cell = cell;
    }

    @Override
    public void onClick(View v) {
        cell.activity.showAllFutureItinerary = !cell.activity.showAllFutureItinerary;

            // Add or remove future days cell
        if (cell.activity.showAllFutureItinerary) {
            // With the switch at index 0, the future-days cell sits at 1, so turning show-all on
            // removes position 1 and turning it off inserts there.
            cell.cells.remove(cell.index + 1);
        } else {
            cell.cells.add(cell.index + 1, cell.futureDaysCell);
        }

        cell.activity.listAdapter.reloadData();

        // Show all future toggled. Perform API call
        ActivitySetting.UpdateShowAllFutureTask updateShowAllFutureTask =
                new ActivitySetting.UpdateShowAllFutureTask(cell.activity,
                        LoginSessionSettings.getSessionUuid().toString(), cell.activity.showAllFutureItinerary);
        updateShowAllFutureTask.execute();
    }
}
