/*
 * Wraps the inherited sectioned selection list in a screen with a search box on top and select-all
 * and deselect-all buttons at the bottom. The list fills the space between them through
 * ConstraintLayout constraints that are set after all three children are added. The buttons walk
 * every item in sectionItems, set its selection through setItemSelected, and reload the list so
 * the ticks redraw. The search box filters nothing here; callers attach TextWatchers through
 * addSearchListener, which only has an effect after onCreateView has created the box.
 */
package app.picker;

import app.geofence.AppUtils;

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

public abstract class SearchableSelectionFragment<T> extends SectionedSelectableFragment<T> {

  protected SearchView searchView;
  protected Button selectAllButton = null;
  protected Button deselectAllButton = null;

  private void selectAll(View v) {
    for (ArrayList<T> items : sectionItems.values()) {
      for (T item : items) {
        setItemSelected(item, true);
      }
    }

    // Selection state is kept outside the cells, so the list must rebind its rows to show the
    // change.
    tableView.reloadData();
  }

  private void deselectAll(View v) {
    for (ArrayList<T> items : sectionItems.values()) {
      for (T item : items) {
        setItemSelected(item, false);
      }
    }

    tableView.reloadData();
  }

  public void addSearchListener(TextWatcher textWatcher) {
    // Before onCreateView the search view is null, and the listener is dropped without notice.
    if (searchView != null) {

      searchView.addTextChangedListener(textWatcher);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // create the layout for this fragment
    final ConstraintLayout layout = new ConstraintLayout(getContext());
    layout.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    ));

    // A clickable root consumes touches that no child handles, so they do not fall through to
    // views underneath.
    layout.setClickable(true);
    layout.setBackgroundColor(getResources().getColor(R.color.white));
    // Every child also gets an id, because ConstraintSet links views by id.
    layout.setId(AppUtils.newViewId());

    // create a search view
    searchView = new SearchView(getContext());

    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    );

    searchView.setLayoutParams(params);
    searchView.setId(AppUtils.newViewId());

    layout.addView(searchView);

    // The parent call builds the list and wires this fragment as its source and delegate;
    // tableView ends up holding that same view.
    tableView = (SectionListView) super.onCreateView(inflater, container, savedInstanceState);
    // A height of 0 means match-constraint in ConstraintLayout, so the list's height comes from
    // its top and bottom constraints below.
    tableView.setLayoutParams(new ConstraintLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        0
    ));

    tableView.setId(AppUtils.newViewId());
    layout.addView(tableView);

    // Inflated without attaching, so it is added to the layout explicitly with its own params.
    View view = inflater.inflate(R.layout.select_all_deselect_all_buttons, container, false);
    view.setLayoutParams(new ConstraintLayout.LayoutParams(
        ConstraintSet.MATCH_CONSTRAINT,
        ConstraintSet.WRAP_CONTENT
    ));
    view.setId(AppUtils.newViewId());
    layout.addView(view);

    selectAllButton = view.findViewById(R.id.selectAllButton);
    deselectAllButton = view.findViewById(R.id.deselectAllButton);

    selectAllButton.setOnClickListener(v -> selectAll(v));

    deselectAllButton.setOnClickListener(v -> deselectAll(v));

    // add auto layout constraints
    ConstraintSet constraintSet = new ConstraintSet();

    // clone copies the current children's params, so it must come after every addView; the
    // connections take effect only at applyTo.
    constraintSet.clone(layout);

    constraintSet.connect(view.getId(), ConstraintSet.LEFT, layout.getId(), ConstraintSet.LEFT);
    constraintSet.connect(view.getId(), ConstraintSet.RIGHT, layout.getId(), ConstraintSet.RIGHT);
    constraintSet.connect(view.getId(), ConstraintSet.BOTTOM, layout.getId(), ConstraintSet.BOTTOM);

    constraintSet.connect(tableView.getId(), ConstraintSet.LEFT, layout.getId(), ConstraintSet.LEFT);
    constraintSet.connect(tableView.getId(), ConstraintSet.RIGHT, layout.getId(), ConstraintSet.RIGHT);
    constraintSet.connect(tableView.getId(), ConstraintSet.TOP, searchView.getId(), ConstraintSet.BOTTOM);
    // Pinned between the search box and the button bar, the list takes whatever height is left.
    constraintSet.connect(tableView.getId(), ConstraintSet.BOTTOM, view.getId(), ConstraintSet.TOP);

    constraintSet.connect(searchView.getId(), ConstraintSet.TOP, layout.getId(), ConstraintSet.TOP);

    constraintSet.applyTo(layout);

    return layout;
  }

}
