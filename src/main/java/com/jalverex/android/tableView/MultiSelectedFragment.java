package com.jalverex.android.tableView;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import uk.co.obsania.solacelivetracking.R;

/**
 * View a list which can allow multiple rows to be selected simultaneously. Extend the class to implement the selection.
 * This class does not handle user selection of cells. Extend this class and override didSelect___ methods to handle them.
 */
public abstract class MultiSelectedFragment extends GroupedTableViewFragment {
    /**
     * The leading byte in parseColor's #AARRGGBB is alpha, so this is a faint tint.
     * SingleSelectionFragment uses the same colour with a higher alpha.
     */
    private final static int SELECTED_COLOUR = Color.parseColor("#1191DC5A");
    /**
     * Override this method to set a row as selected or not. Return true means the row will
     * be displayed with a selected style
     * @return true if selected, false otherwise
     */
    protected abstract boolean isIndexPathSelected(int section, int row);


    /**
     * The string value for display in the title of the cell at the index path
     * given. This should reflect the style you expect the text should take on if this element
     * is selected.
     * @return what to display as the title
     */
    protected abstract String titleForRowInSection(int section, int row);

    @Override
    public View viewForCell(int section, int row, View oldConvertView, ViewGroup parent) {
        // A new tick_cell is inflated on every call; oldConvertView is never reused.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.tick_cell, parent, false);
        // The first draw never animates the tick. Subclasses can call redrawView with
        // shouldAnimate true after a selection changes.
        redrawView(view, section, row, false);
        return view;
    }

    /**
     * The view must come from tick_cell so the ids below resolve. Title and selected state are
     * re-read from the subclass on each call.
     */
    protected void redrawView(View view, int section, int row, boolean shouldAnimate) {
        ConstraintLayout constraintLayout = view.findViewById(com.google.android.material.R.id.parent);
        TextView textView = view.findViewById(R.id.textView);
        ImageView tickView = view.findViewById(R.id.imageView);
        IndexPath indexPath = new IndexPath(section, row);
        textView.setText(titleForRowInSection(section, row));
        if (isIndexPathSelected(section, row)) { // If the row is selected, show the tick
            tickView.setVisibility(View.VISIBLE);
            constraintLayout.setBackgroundColor(SELECTED_COLOUR);
            if (shouldAnimate) {
                Drawable drawable = tickView.getDrawable();
                // Only drawables that support animation are started; others just show.
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the tick's space, so the text does not shift
            // between states.
            tickView.setVisibility(View.INVISIBLE);
            constraintLayout.setBackgroundColor(Color.WHITE);
        }
    }

}
