/*
 * Builds the multi-select screen in code inside a white ConstraintLayout. A search field is pinned
 * to the top, the superclass's grouped table sits in the middle, and a select-all/deselect-all
 * button row is pinned to the bottom. The table gets zero height, so its constraints stretch it
 * between the search field and the button row. Both buttons set every element in map and then
 * reload the table. A text watcher can be attached only once the search field exists.
 */
package com.jalverex.android.tableView;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.jalverex.android.search.SearchView;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.util.Utilities;

public abstract class AlphaMultiSelectedFragmentV2<T> extends AlphaMultiSelectedFragment<T> {
    protected SearchView searchView;
    protected Button selectAllButton = null;
    protected Button deselectAllButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clickable, so touches on empty areas are taken by this layout and do not pass to views
        // behind it.
        ConstraintLayout constraintLayout = new ConstraintLayout(getContext());
        constraintLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        constraintLayout.setClickable(true);
        constraintLayout.setBackgroundColor(getResources().getColor(R.color.white));
        // The root and every child get generated ids because ConstraintSet connects views by id.
        constraintLayout.setId(Utilities.generateViewId());

        searchView = new SearchView(getContext());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchView.setLayoutParams(params);
        searchView.setId(Utilities.generateViewId());
        constraintLayout.addView(searchView);

        // Reuses the table built by the superclass, which must be a GroupedTableView for this cast
        // to succeed.
        tableView = (GroupedTableView)super.onCreateView(inflater, container, savedInstanceState);
        // A height of 0 means match constraints, so the top and bottom connections below decide
        // the table's height.
        tableView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        tableView.setId(Utilities.generateViewId());
        constraintLayout.addView(tableView);

        View selectDeselectView = inflater.inflate(R.layout.select_all_deselect_all_buttons, container, false);
        // A width of 0 lets the left and right connections stretch the button row across the
        // layout.
        selectDeselectView.setLayoutParams(new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
        selectDeselectView.setId(Utilities.generateViewId());
        constraintLayout.addView(selectDeselectView);

        selectAllButton = (Button)selectDeselectView.findViewById(R.id.selectAllButton);
        deselectAllButton = (Button)selectDeselectView.findViewById(R.id.deselectAllButton);
        selectAllButton.setOnClickListener(v -> {
            // Only elements in map change. Elements that buildMap skipped for an empty title keep
            // their state.
            for (ArrayList<T> array:map.values()) {
                for (T element:array) {
                    setElementSelected(element, true);
            }}
            tableView.reloadData();
        });
        deselectAllButton.setOnClickListener(v -> {
            for (ArrayList<T> array:map.values()) {
                for (T element:array) {
                    setElementSelected(element, false);
            }}
            tableView.reloadData();
        });

        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the constraints of the views already added, before the connections below
        // are added and applied.
        constraintSet.clone(constraintLayout);
        constraintSet.connect(selectDeselectView.getId(), ConstraintSet.LEFT, constraintLayout.getId() , ConstraintSet.LEFT);
        constraintSet.connect(selectDeselectView.getId(), ConstraintSet.RIGHT, constraintLayout.getId(), ConstraintSet.RIGHT);
        constraintSet.connect(selectDeselectView.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM);

        constraintSet.connect(tableView.getId(), ConstraintSet.LEFT, constraintLayout.getId(), ConstraintSet.LEFT);
        constraintSet.connect(tableView.getId(), ConstraintSet.RIGHT, constraintLayout.getId(), ConstraintSet.RIGHT);
        constraintSet.connect(tableView.getId(), ConstraintSet.TOP, searchView.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(tableView.getId(), ConstraintSet.BOTTOM, selectDeselectView.getId(), ConstraintSet.TOP);

        constraintSet.connect(searchView.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP);

        constraintSet.applyTo(constraintLayout);

        return constraintLayout;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        // Does nothing if called before onCreateView has created the search field.
        if (searchView != null) {
            searchView.addTextChangedListener(textWatcher);
        }
    }
}
