/*
 * Checklist of one group's countries with Select All and Deselect All buttons beneath it. Every
 * row reads and writes the checked flag stored in the group's CheckableItem, so edits land in
 * place on the shared items rather than on a copy. The group comes from the constructor, and
 * onCreate replaces it with the attached SelectionProvider's group whenever one is attached.
 * onCreateView wraps the superclass's table and an inflated button bar in a ConstraintLayout built
 * in code.
 */
package ui.countries;

import app.geofence.AppUtils;
import app.model.Country2;
import app.picker.SectionListView;
import app.picker.SelectableListFragment;
import items.CheckableItem;
import itinerary.ItineraryItem2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import uk.co.obsania.solacelivetracking.R;

public class SelectAllFragment extends SelectableListFragment {

    public interface SelectionProvider {
        public ItineraryItem2 getGroup();
    }

    protected Button selectAllButton = null;
    protected Button deselectAllButton = null;


    private ItineraryItem2 group = null;
    private SelectionProvider listener;


    public SelectAllFragment() {
        super();

    }
    public SelectAllFragment(ItineraryItem2 group) {
        super();
        this.group = group;
    }

    @Override
    protected boolean isChecked(int section, int row) {
        return group.getSegments().get(row).second.booleanValue();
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
        return group.getSegments().size();
    }

    @Override
    public String getDetailText(int row) {
        return null;
    }

    @Override
    protected String getItemText(int section, int row) {
        return group.getSegments().get(row).first.getCountryName();
    }

    @Override
    public void onRowSelected(View cellView, int section, int row) {
        CheckableItem<Country2> item = group.getSegments().get(row);
        // Flips the flag in place and rebinds only this cell instead of reloading the whole table;
        // a null flag throws NullPointerException on unboxing.
        item.second = !item.second.booleanValue();
        bindCell(cellView, section, row, true);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SelectionProvider) listener = (SelectionProvider) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A SelectionProvider host takes precedence over a group passed to the constructor; with
        // neither, group stays null and the row methods throw NullPointerException.
        if (listener != null) group = listener.getGroup();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Create the main layout that will contain both the grouped table and the buttons
        ConstraintLayout constraintLayout = new ConstraintLayout(getContext());
        constraintLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A clickable root consumes touches on its empty areas, so they don't reach views
        // underneath this fragment.
        constraintLayout.setClickable(true);
        // Ids are required because ConstraintSet connects views by id.
        constraintLayout.setId(AppUtils.newViewId());

        // The cast assumes the superclass returns a SectionListView; size 0 by 0 means match
        // constraints, so the connections below decide its size.
        tableView = (SectionListView) super.onCreateView(inflater, container, savedInstanceState);
        tableView.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        tableView.setId(AppUtils.newViewId());
        constraintLayout.addView(tableView);

        // Create and add the second view to the ConstraintLayout
        View buttons = inflater.inflate(R.layout.select_all_deselect_all_buttons, container, false);
        // Width 0 lets the left and right constraints stretch the bar across the layout, while its
        // height wraps its content.
        buttons.setLayoutParams(new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttons.setId(AppUtils.newViewId());
        constraintLayout.addView(buttons);
        selectAllButton = (Button) buttons.findViewById(R.id.selectAllButton);
        deselectAllButton = (Button) buttons.findViewById(R.id.deselectAllButton);

        selectAllButton.setOnClickListener(v -> onSelectAll(v));
        deselectAllButton.setOnClickListener(v -> onDeselectAll(v));

        // Set layout constraints programmatically
        ConstraintSet constraintSet = new ConstraintSet();
        // clone copies the current children's constraints so the connections below add to them;
        // applyTo then writes the result back to the layout.
        constraintSet.clone(constraintLayout);

        // Buttons span the width of the layout and sit at its bottom
        constraintSet.connect(buttons.getId(), ConstraintSet.LEFT,
                constraintLayout.getId(), ConstraintSet.LEFT);
        constraintSet.connect(buttons.getId(), ConstraintSet.RIGHT,
                constraintLayout.getId(), ConstraintSet.RIGHT);
        constraintSet.connect(buttons.getId(), ConstraintSet.BOTTOM,
                constraintLayout.getId(), ConstraintSet.BOTTOM);

        // Table view fills the space above the buttons
        constraintSet.connect(tableView.getId(), ConstraintSet.LEFT,
                constraintLayout.getId(), ConstraintSet.LEFT);

        constraintSet.connect(tableView.getId(), ConstraintSet.RIGHT,
                constraintLayout.getId(), ConstraintSet.RIGHT);

        constraintSet.connect(tableView.getId(), ConstraintSet.TOP,
                constraintLayout.getId(), ConstraintSet.TOP);

        // Anchoring the bottom to the buttons' top shrinks the list to the space above the bar
        // instead of letting the bar cover its last rows.
        constraintSet.connect(tableView.getId(), ConstraintSet.BOTTOM,
                buttons.getId(), ConstraintSet.TOP);

        constraintSet.applyTo(constraintLayout);

        return constraintLayout;
    }

    /**
     * Clears every flag in the group, then reloads the whole table because every row may change.
     */
    private void onDeselectAll(View v) {
        for (CheckableItem<Country2> country:group.getSegments()) {
            country.second = false;
        }
        tableView.reloadData();

    }

    /**
     * Same as onDeselectAll but sets every flag.
     */
    private void onSelectAll(View v) {
        for (CheckableItem<Country2> country:group.getSegments()) {
            country.second = true;
        }
        tableView.reloadData();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
