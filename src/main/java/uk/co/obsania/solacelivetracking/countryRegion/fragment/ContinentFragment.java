/*
 * Shows one continent's regions as rows of a single-section grouped table, each with the region
 * name and how many of its countries have y set. The continent comes from the constructor, or from
 * the host activity as ContinentDelegate in onCreate when the fragment is recreated through the
 * no-argument constructor. Tapping a row hands the Region to the delegate, or, with no delegate,
 * pushes a RegionFragment for it. That fragment edits the same Region object, so reloading this
 * table shows its changes.
 */
package uk.co.obsania.solacelivetracking.countryRegion.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalverex.android.tableView.GroupedTableViewFragment;

import java.util.List;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.countryRegion.model.Continent;
import uk.co.obsania.solacelivetracking.countryRegion.model.Region;
import uk.co.obsania.solacelivetracking.realm.RealmCountry;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedObject;

public class ContinentFragment extends GroupedTableViewFragment {

    private Continent continent;
    private ContinentDelegate delegate;

    public ContinentFragment() {
        super();
    }

    public ContinentFragment(Continent continent) {
        super();
        this.continent = continent;
    }

    public static ContinentFragment newInstance(Continent continent) {
        return new ContinentFragment(continent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onCreate, so a host implementing ContinentDelegate is already
        // stored when onCreate asks it for the continent.
        if(context instanceof ContinentDelegate) {
            this.delegate = (ContinentDelegate) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        delegate = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The constructor's continent wins; the delegate is asked only when none was passed, and
        // must then be set.
        if(continent == null) {
            continent = delegate.getContinent();
        }
    }

    //
    // Table view methods
    //

    @Override
    public void didSelectCell(View v, int section, int row) {
        // The section argument is ignored; row indexes the region list directly.
        if(delegate != null) {
            delegate.didSelectRegion(continent.getRegions().get(row));
        } else {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // The four ids are enter, exit, pop-enter and pop-exit: the new fragment slides in
            // from the right and slides back out to the right when popped.
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right,
                    R.anim.slide_out_to_right, R.anim.slide_out_to_right);

            RegionFragment regionFragment = new RegionFragment(continent.getRegions().get(row));

            transaction.addToBackStack(null);
            // add, unlike replace, leaves the fragments already in mainLayout in place, and
            // addToBackStack(null) lets Back remove the RegionFragment again.
            transaction.add(R.id.mainLayout, regionFragment).commit();
        }
    }

    @Override
    public int numberOfSections() {
        return 1;
    }

    @Override
    public String titleForSectionFooter(int section) {
        return null;
    }

    @Override
    public int numberOfRowsInSection(int section) {
        return continent.getRegions().size();
    }

    @Override
    public String titleForSectionHeader(int section) {
        return null;
    }

    @Override
    public View viewForCell(int section, int row, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call; convertView is not reused.
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.simple_table_view_cell, parent, false);

        TextView regionTextView = convertView.findViewById(R.id.left_cell);
        TextView countrySelectedTextView = convertView.findViewById(R.id.right_cell);

        Region region = continent.getRegions().get(row);
        regionTextView.setText(region.getRegionName());

        int nSelected = nSelected(region.getCountries());
        countrySelectedTextView.setText(nCountriesSelectedText(nSelected));

        return convertView;
    }

    private String nCountriesSelectedText(int nSelected) {
        String nSelectedText = "";

        // For example, 0 gives "None >", 1 gives "1 Country" and 4 gives "4 Countries".
        if(nSelected == 0) {
            nSelectedText = "None >";
        } else if(nSelected == 1) {
            // Set text to 1
            nSelectedText = "1 Country";
        } else {
            nSelectedText = nSelected + " Countries";
        }

        return nSelectedText;
    }

    private int nSelected(List<CheckedObject<RealmCountry>> checkedCountries) {
        int nSelected = 0;

        for(CheckedObject<RealmCountry> checkedCountry : checkedCountries) {
            if(checkedCountry.y) {
                ++nSelected;
            }
        }

        return nSelected;
    }

    @Override
    public void update() {
        if(tableView == null) super.update();
        tableView.reloadData();
    }

    public interface ContinentDelegate {
        Continent getContinent();
        void didSelectRegion(Region region);
    }
}
