/*
 * Multi-select list of one region's countries, where tapping a row flips that country's y value
 * and Select all and Deselect all buttons set it on every country. The view is built in code: a
 * ConstraintLayout root holds the base class's table above an inflated button bar. The region
 * comes from the constructor, but a host implementing RegionDelegate replaces it in onCreate.
 * Changes are made on the Region's own CheckedObject instances, so whoever supplied the Region
 * sees them.
 */
package uk.co.obsania.solacelivetracking.countryRegion.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.jalverex.android.tableView.GroupedTableView;
import com.jalverex.android.tableView.MultiSelectedFragment;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.countryRegion.model.Region;
import uk.co.obsania.solacelivetracking.realm.RealmCountry;
import uk.co.obsania.solacelivetracking.util.Utilities;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedObject;

public class RegionFragment extends MultiSelectedFragment {

    private Region region;
    private RegionDelegate delegate;
    /**
     * Null until onCreateView wires them to the inflated button bar.
     */
    protected Button selectAllButton;
    protected Button deselectAllButton;

    public RegionFragment() {
        super();

        this.selectAllButton    = null;
        this.deselectAllButton  = null;
    }

    public RegionFragment(Region region) {
        super();

        this.region             = region;
        this.selectAllButton    = null;
        this.deselectAllButton  = null;
    }

    public static RegionFragment newInstance(Region region) {
        return new RegionFragment(region);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof RegionDelegate) {
            this.delegate = (RegionDelegate) context;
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

        // Unlike ContinentFragment, the delegate's region overrides one passed to the constructor
        // whenever a RegionDelegate host is attached.
        if(delegate != null) {
            region = delegate.getRegion();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // root layout
        ConstraintLayout constraintLayout = new ConstraintLayout(getContext());
        constraintLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A clickable root consumes taps on its empty areas, so they do not reach views underneath
        // it in the same container.
        constraintLayout.setClickable(true);
        // Ids are generated because ConstraintSet connects views by id.
        constraintLayout.setId(Utilities.generateViewId());

        // table view
        tableView = (GroupedTableView) super.onCreateView(inflater, container, savedInstanceState);
        // A size of 0 in a ConstraintLayout means match constraints, so the table takes the full
        // width and runs from the top down to the buttons.
        tableView.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        tableView.setId(Utilities.generateViewId());
        constraintLayout.addView(tableView);

        // buttons
        View buttonsContainerLayout = inflater.inflate(R.layout.select_all_deselect_all_buttons, container, false);
        buttonsContainerLayout.setLayoutParams(new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonsContainerLayout.setId(Utilities.generateViewId());
        constraintLayout.addView(buttonsContainerLayout);

        selectAllButton     = buttonsContainerLayout.findViewById(R.id.selectAllButton);
        deselectAllButton   = buttonsContainerLayout.findViewById(R.id.deselectAllButton);

        // Sets y on every country of the region, then reloads the whole table to redraw the
        // checks.
        selectAllButton.setOnClickListener((v) -> {
            for(CheckedObject<RealmCountry> checkedCountry : region.getCountries()) {
                checkedCountry.y = true;
            }

            tableView.reloadData();
        });

        deselectAllButton.setOnClickListener((v) -> {
            for(CheckedObject<RealmCountry> checkedCountry : region.getCountries()) {
                checkedCountry.y = false;
            }

            tableView.reloadData();
        });

        // Reset layout constraints
        ConstraintSet constraintSet = new ConstraintSet();
        // clone copies the children's current constraints; applyTo then writes the set back,
        // including the connections added below.
        constraintSet.clone(constraintLayout);
        constraintSet.connect(buttonsContainerLayout.getId(),   ConstraintSet.LEFT,     constraintLayout.getId(), ConstraintSet.LEFT);
        constraintSet.connect(buttonsContainerLayout.getId(),   ConstraintSet.RIGHT,    constraintLayout.getId(), ConstraintSet.RIGHT);
        constraintSet.connect(buttonsContainerLayout.getId(),   ConstraintSet.BOTTOM,   constraintLayout.getId(), ConstraintSet.BOTTOM);

        constraintSet.connect(tableView.getId(),  ConstraintSet.LEFT,   constraintLayout.getId(),               ConstraintSet.LEFT);
        constraintSet.connect(tableView.getId(),  ConstraintSet.RIGHT,  constraintLayout.getId(),               ConstraintSet.RIGHT);
        constraintSet.connect(tableView.getId(),  ConstraintSet.TOP,    constraintLayout.getId(),               ConstraintSet.TOP);
        constraintSet.connect(tableView.getId(),  ConstraintSet.BOTTOM, buttonsContainerLayout.getId(),         ConstraintSet.TOP);

        constraintSet.applyTo(constraintLayout);

        return constraintLayout;
    }

    //
    // Table view methods
    //

    @Override
    public void didSelectCell(View v, int section, int row) {
        // Only the tapped cell is redrawn, not the whole table.
        CheckedObject<RealmCountry> checkedCountry = region.getCountries().get(row);
        checkedCountry.y = !checkedCountry.y;

        redrawView(v, section, row, true);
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
        return region.getCountries().size();
    }

    @Override
    protected boolean isIndexPathSelected(int section, int row) {
        return region.getCountries().get(row).y;
    }

    @Override
    protected String titleForRowInSection(int section, int row) {
        return region.getCountries().get(row).x.getCountryName();
    }

    @Override
    public String titleForSectionHeader(int section) {
        return null;
    }

    public interface RegionDelegate {
        Region getRegion();
    }
}
