/*
 * Single-section table listing the groups of an Itinerary2, each row showing the group's name and
 * how many of its countries are checked. The itinerary comes from the constructor or, if null,
 * from the attached CountryListener's getSelectedContinent in onCreate. Selecting a row hands the
 * group to the listener when one is attached; otherwise the fragment pushes a SelectAllFragment
 * for that group onto the back stack. setupTableView reloads the table each time it is called, so
 * the counts are recomputed whenever it runs.
 */
package ui.countries;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.model.Country2;
import app.picker.GroupedTableFragment;
import items.CheckableItem;
import itinerary.Itinerary2;
import itinerary.ItineraryItem2;

import java.util.List;

import uk.co.obsania.solacelivetracking.R;

public class CountrySummaryFragment extends GroupedTableFragment {
    public interface CountryListener {
        void onRegionSelected(ItineraryItem2 item);
        Itinerary2 getSelectedContinent();
    }

    /**
     * Examples: 0 gives "None >", 1 gives "1 Country", 3 gives "3 Countries".
     */
    private String formatCount(int count) {
        if (count == 0) {
            return "None >";
        }
        if (count == 1) {
            return "1 Country";
        }
        return count+" Countries";
    }

    private int countSelected(List<CheckableItem<Country2>> countries) {
        int selected = 0;
        for (CheckableItem<Country2> isoSegment : countries) {
            // second is the item's boxed checked flag; a null flag would throw NullPointerException on
            // unboxing.
            if (isoSegment.second.booleanValue()) selected++;
        }
        return selected;
    }

    @Override
    public String getSectionTitle(int section) {
        return null;
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public int getRowCount(int section) {
        return countries.getItems().size();
    }

    @Override
    public String getDetailText(int row) {
        return null;
    }

    @Override
    public View getCellView(int section, int row, View cellView, ViewGroup parent) {
        // A new cell is inflated for every row; the passed cellView is never reused.
        View rootCell = LayoutInflater.from(getActivity()).inflate(R.layout.simple_table_view_cell, parent, false);

        TextView textView = (TextView) rootCell.findViewById(R.id.left_cell);
        TextView detailView = (TextView) rootCell.findViewById(R.id.right_cell);

        ItineraryItem2 group = countries.getItems().get(row);
        textView.setText(group.getName());
        // The count is recomputed from the checked flags on each bind; flags true, false, true
        // show "2 Countries".
        detailView.setText(formatCount(countSelected(group.getSegments())));

        return rootCell;
    }

    private Itinerary2 countries = null;
    private CountryListener listener = null;

    public CountrySummaryFragment() {
        super();
    }

    public CountrySummaryFragment(Itinerary2 groups) {
        this.countries = groups;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof CountryListener) {
            listener = (CountryListener) context;
        }
    }

    @Override
    public void onRowSelected(View cellView, int section, int row) {
        if (listener != null) {
            listener.onRegionSelected(countries.getItems().get(row));
        }
        else {
            // Reached only when no CountryListener is attached; the details fragment is added on
            // top of R.id.mainLayout rather than replacing its content, and the back stack entry
            // lets back navigation remove it.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // Set custom animations for the fragment transaction
            transaction.setCustomAnimations(R.anim.slide_in_from_right,
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_right,
                    R.anim.slide_out_to_right);


            // Show the selected group's countries
            SelectAllFragment details = new SelectAllFragment(countries.getItems().get(row));
            transaction.addToBackStack(null);
            transaction.add(R.id.mainLayout, details).commit();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so listener is set only if the host implements CountryListener;
        // with no constructor-supplied itinerary and no such host this throws
        // NullPointerException.
        if (countries == null) {
            countries = listener.getSelectedContinent();
        }

    }

    @Override
    public void setupTableView() {
        // The table is created only on the first call; later calls only reload it.
        if (tableView == null) super.setupTableView();
        tableView.reloadData();
    }
}
