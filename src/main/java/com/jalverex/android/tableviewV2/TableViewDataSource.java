package com.jalverex.android.tableviewV2;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * DataSource responsible for preparing the ViewHolders. The available data and how to handle
 * it is defined by the implementation of this interface.
 *
 * When constructing a {@link TableViewAdapter} this class is responsible for:
 * <ul>
 * <li>Creating and providing the {@link TableViewHolder}s</li>
 * <li>Describing how to represent the data using the TableViewHolder</li>
 * <li>Associate each View Holder with a Type, see {@link #createViewHolder(ViewGroup, TableViewAdapter, int)}</li>
 * <li>The number of Sections</li>
 * <li>The number of Cells within each Section</li>
 * <li>The section Header text</li>
 * <li>The section Footer text</li>
 * </ul>
 *
 * Section header and footer text are supplied by {@link #titleForHeaderInSection(int)}
 * and {@link #titleForFooterInSection(int)} respectively.
 *
 * Clicked events and position management are provided by the {@link TableViewHolder}
 * and associated {@link TableViewAdapter}.
 */
public interface TableViewDataSource {

    /**
     * Get count of number of Sections in the TableView
     *
     * @return Number of Sections
     */
    int numberOfSections();

    /**
     * Get the Text for Header in this Section.
     *
     * Does not result in a specific View to represent the Header,
     * instead an instance of type {@link android.widget.TextView}
     * is used to display the Header Text.
     *
     * @param section Section Header is in
     * @return Text of header or null if no Header specified
     */
    String titleForHeaderInSection(int section);

    /**
     * Does not result in a specific View to represent the Footer,
     * instead an instance of type {@link android.widget.TextView}
     * is used to display the Footer Text.
     *
     * @param section Section Footer is in
     * @return Text of footer or null if no Footer specified
     */
    String titleForFooterInSection(int section);

    /**
     * Get count of number of Cells in the Section
     *
     * @return Number of Cells
     */
    int numberOfRowsInSection(int section);

    /**
     * Return the view type of the Cell at <code>indexPath</code>.
     *
     * @param indexPath the IndexPath of the Cell to query.
     * @return Integer value identifying the type of the view needed to represent the Cell.
     * Type codes need not be contiguous.
     */
    int viewTypeForIndexPath(IndexPath indexPath);

    /**
     * Create a {@link TableViewHolder} of the specified type representing a Cell
     *
     * @param parent    ViewGroup to attach onto
     * @param adapter   Adapter to notify of clicks
     * @param cellType  Type of Cell to create
     * @return New instance of the {@link TableViewHolder}
     * @see #viewTypeForIndexPath
     */
    TableViewHolder createViewHolder(@NonNull ViewGroup parent, TableViewAdapter adapter,
                                     int cellType);

    /**
     * Display the data of the Cell at the given IndexPath.
     * This method should update the contents of the {@link TableViewHolder#itemView} to reflect
     * the Cell at the given IndexPath.
     *
     * @param holder    The ViewHolder to update
     * @param indexPath The IndexPath of the Cell
     */
    void bindViewHolder(
            @NonNull TableViewHolder holder,
            IndexPath indexPath);
}
