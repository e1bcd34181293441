package com.jalverex.android.tableView;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Sections and rows are zero-based indexes below the counts returned here.
 */
public interface TableViewDataSource {
    /**
     * Zero is allowed. SeparatedTableViewAdapter still shows that section's header and footer.
     */
    int numberOfRowsInSection(int section);

    int numberOfSections();
    
    /**
     * This method should return the view associated with the cell
     *
     * @param oldConvertView a view to recycle
     * @param parent the parent of the view being created
     * @return the view for the supplied section/row
     */
    View viewForCell(int section, int row, @Nullable View oldConvertView, @NonNull ViewGroup parent);

    /**
     * @return the header view for the supplied section
     */
    View viewForSectionHeader(int section, @Nullable View oldConvertView, @NonNull ViewGroup parent);

    /**
     * @return the footer view for the supplied section
     */
    View viewForSectionFooter(int section, @Nullable View oldConvertView, @NonNull ViewGroup parent);
}
