package com.jalverex.android.tableView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An item to populate a table.
 */
public interface TableViewItem {
    /**
     * Called when the item is clicked
     */
    void onClick(View view);

    /**
     * Sets the visibility of this item.
     */
    void setVisibility(boolean shouldBeVisible);

    /**
     * Asks for the view to populate the supplied oldConvertView. Follows the same terms as {@link android.widget.Adapter#getView(int, View, ViewGroup)}
     */
    View createView(LayoutInflater inflater, View oldConvertView, ViewGroup parent);
}
